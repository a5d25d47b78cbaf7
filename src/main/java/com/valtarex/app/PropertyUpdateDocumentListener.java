/*
 * Copies a text document's full contents into a controller property on every edit: each of the
 * three listener callbacks passes the event's document to updateProperty.
 */
package com.valtarex.app;

import com.valtarex.kvm.base.ui.ComponentController;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Provides a simplistic synching between a ComponentController & its associated JTextComponent
 */
public 	class PropertyUpdateDocumentListener
	implements DocumentListener
{
	protected String m_propertyName;
	protected ComponentController m_controller;

	public PropertyUpdateDocumentListener(String name, ComponentController controller)
	{
		m_propertyName=name;
		m_controller=controller;
	}
	public void changedUpdate(DocumentEvent e)
	{
		updateProperty(e.getDocument());
	}
	public void insertUpdate(DocumentEvent e)
	{
		updateProperty(e.getDocument());
	}
	public void removeUpdate(DocumentEvent e)
	{
		updateProperty(e.getDocument());
	}
	protected void updateProperty(Document doc)
	{
		try
		{
			// Reads from offset 0 through the document's length; any exception from reading or
			// setting is printed and not rethrown.
			m_controller.setProperty(m_propertyName,doc.getText(0,doc.getLength()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
