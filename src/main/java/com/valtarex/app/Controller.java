package com.valtarex.app;

import com.valtarex.kvm.base.ui.ComponentController;
import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.base.util.LogAgentInterface;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

/**
 * Implements a simple Model-View -- Controller paradigm & 
 * a property-map as the associated Model
 * Controllers can be lined up in a chain -- where property settings/gettings 
 * cascade (and are defaulted) back up to a parent controller. Most commonly a root
 * controller would represent an r-t Model and any controller associated with a view
 * would override parent property settings -- but that is not a requirement -- any 
 * controller can define an application shell -- and subordinate controllers would
 * defer to their parent for managing shared properties.
 */
public class Controller implements ComponentController
{
	/**
	 * Receives this controller's own events and events forwarded from the parent chain, so views
	 * can listen at any level.
	 */
	protected PropertyChangeSupport m_propertySupport;
	protected HashMap m_appPropertyMap;
	protected HashMap m_localPropertyMap;
	protected String m_name;
	protected Component m_view;
	protected Controller m_parentController;
    protected LogAgentInterface m_log;
	protected AppResourceManager m_resourceManager;

	public Controller(String name, Controller parentController)
	{
		// Events are re-fired to listeners of this controller, which include any child
		// controllers.
		m_propertySupport=new PropertyChangeSupport(this);
		m_appPropertyMap=new HashMap();
		m_localPropertyMap=new HashMap();
		m_name=name;
		m_log=DefaultLogAgent.getInstance();
		m_parentController=parentController;
		// Parent changes are forwarded to this controller's listeners, so a change made at the
		// root reaches every controller in the chain.
		if (m_parentController != null)
			m_parentController.addPropertyChangeListener(new PropertyChangeListener () { 
				public void propertyChange(PropertyChangeEvent e) {firePropertyChangedEvent(e);};
			});
	}
	
	public AppResourceManager getAppResourceManager()
	{
		if (m_resourceManager != null)
			return m_resourceManager;
		if (m_parentController != null)
			return m_parentController.getAppResourceManager();
		return null;
	}
	
	public String getResource(String key)
	{
		// The manager instance only has to exist somewhere in the chain; the lookup itself is
		// static. Without one, key "title" yields "<<title>>".
		if (getAppResourceManager() != null)
			return AppResourceManager.getString(key);
		return "<<" + key + ">>";
	}

	public String getResource(String key, Object[] args)
	{
		if (getAppResourceManager() != null)
			return AppResourceManager.getString(key, args);
		return "<<" + key + ">>";
	}

	/**
	 * A name with a local view value keeps parent events for it from reaching this controller's
	 * listeners.
	 */
	protected void firePropertyChangedEvent(PropertyChangeEvent e)
	{
		// hide updates that the view wishes to control
		if (m_localPropertyMap.get(e.getPropertyName()) == null)
			m_propertySupport.firePropertyChange(e);
	}

	public String getName()
	{
		return m_name;
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		m_propertySupport.addPropertyChangeListener(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		m_propertySupport.removePropertyChangeListener(l);
	}
	protected void setView(Component comp)
	{
		m_view=comp;
	}
	public Component getView()
	{
		return m_view;
	}
	
	/**
	 * Writes always land in the root's app map; the event fires there and cascades down through
	 * the forwarding listeners.
	 */
	public void setProperty(String name, Object value)
	{
		if (m_parentController != null)
			m_parentController.setProperty(name, value);
		else
		{
			Object old=m_appPropertyMap.put(name,value);
			m_propertySupport.firePropertyChange(name,old,value);
		}
	}

	/**
	 * Stays in this controller's local map only, but still notifies its listeners and children.
	 */
	public void setViewProperty(String name, Object value)
	{
		// change won't be applied to other models unless committed
		Object old=m_localPropertyMap.put(name,value);
		m_propertySupport.firePropertyChange(name,old,value);
	}
	
	/**
	 * Lookup order is local view map, own app map, then parent. A stored null counts as absent.
	 */
	public Object getProperty(String name)
	{
		Object prop=getViewProperty(name);
		if (prop == null)
			prop=m_appPropertyMap.get(name);
		if (prop != null)
			return prop;
		if (m_parentController != null)
			return m_parentController.getProperty(name);
		return null;
	}

	/**
	 * A missing value with a non-null default stores the default at the root, so later lookups
	 * find it.
	 */
	public Object getProperty(String name, Object defaultValue)
	{
		Object value=getProperty(name);
		if (value == null)
		{
			value=defaultValue;
			if (defaultValue != null)
				setProperty(name,value);
		}
		return value;
	}
	
	public Object getViewProperty(String name)
	{
		return m_localPropertyMap.get(name);
	}

	public void clearViewProperties()
	{
		m_localPropertyMap.clear();
	}
	
	public String getStringProperty(String name)
	{
		Object o=getProperty(name);
		if (o != null)
			return o.toString();
		return null;
	}

	public String getStringProperty(String name, String defaultValue)
	{
		Object o=getProperty(name);
		if (o != null)
			return o.toString();
		return defaultValue;
	}
	
	public Integer getIntegerProperty(String name)
		throws MissingPropertyException
	{
		Integer val=getIntegerProperty(name,null);
		if (val == null)
			throw new MissingPropertyException("Property (" + name + ") not found.");
		return val;
	}

	/**
	 * Non-Integer values are parsed from trimmed text, so " 42 " gives 42; non-numeric text throws
	 * NumberFormatException.
	 */
	public Integer getIntegerProperty(String name, Integer defaultValue)
	{
		Object value=getProperty(name);
		Integer retval=defaultValue;
		if (value == null)
		{
			retval=defaultValue;
			if (defaultValue != null)
				setProperty(name,retval);
		}
		else if (value instanceof Integer)
			retval=(Integer)value;
		else
			retval=new Integer(value.toString().trim());
		return retval;
	}

	public Double getDoubleProperty(String name, Double defaultValue)
	{
		Object value=getProperty(name);
		Double retval=defaultValue;
		if (value == null)
		{
			retval=defaultValue;
			if (defaultValue != null)
				setProperty(name,retval);
		}
		else if (value instanceof Double)
			retval=(Double)value;
		else
			retval=new Double(value.toString().trim());
		return retval;
	}

	public Boolean getBooleanProperty(String name)
		throws MissingPropertyException
	{
		Boolean val=getBooleanProperty(name, null);
		if (val == null)
			throw new MissingPropertyException("Property (" + name + ") not found.");
		return val;
	}

	/**
	 * Text "0" and "1" map to false and true. Any other text is true only for "true" in any case,
	 * so "yes" gives false.
	 */
	public Boolean getBooleanProperty(String name, Boolean defaultValue)
	{
		Object value=getProperty(name);
		Boolean retval=defaultValue;
		if (value == null)
			setProperty(name,defaultValue);
		else if (value instanceof Boolean)
			retval=(Boolean)value;
		else
		{
			String s=value.toString().trim();
			if (s.compareTo("0") == 0)
				retval=Boolean.FALSE;
			else if (s.compareTo("1") == 0)
				retval=Boolean.TRUE;
			else
				retval=new Boolean(s);
		}
		return retval;
	}
	
	/**
	 * Takes a local controller property and applies that 
	 * to the app-model IFF it would change that property 
	 * (keeps from throwing false update events)
	 * Returns the committed value (or null if a change wasn't performed)
	 */
	public Object commitProperty(String name)
	{
		Object newValue=getViewProperty(name);
		Object oldValue;
		if (newValue != null)
		{
			// compared with the app model, which setProperty keeps at the root
			oldValue=getRootController().m_appPropertyMap.get(name);
			if ((oldValue == null) || (oldValue.equals(newValue) == false))
			{
				setProperty(name,newValue);
				return newValue;
			}
		}
		return null;
	}
	
	/**
	 * Follows parent links to the controller that has no parent.
	 */
	public Controller getRootController()
	{
		if (m_parentController != null)
			return m_parentController.getRootController();
		return this;
	}

	public LogAgentInterface getLog()
	{
		return m_log;
	}
	
	public void setLog(LogAgentInterface log)
	{
		m_log=log;
	}
}
