package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroKeyStroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the soft keys: keyboard macros the user added, kept across runs by NuovaAppProperties.
 * Observers (the Macros menus) are told when a soft key is added.
 * 
 * Saved form: one line per soft key, the name, a tab, then the keystrokes separated by spaces,
 * each "+" (press) or "-" (release) and the USB key code in hex. Ctrl-Alt-Del is
 * "name\t+e0 +e2 +4c -4c -e2 -e0".
 */
public class SoftkeyManager implements Subject
{
	protected NuovaViewerMainController m_mainController;
	protected ArrayList m_softKeys = new ArrayList();
	protected ArrayList m_observers = new ArrayList();

	public SoftkeyManager(NuovaViewerMainController mainController)
	{
		m_mainController = mainController;
	}

	/**
	 * Replaces the soft keys with those of the saved form; a line that can't be read is skipped.
	 */
	public void setInitialData(String data)
	{
		m_softKeys.clear();
		StringTokenizer lines = new StringTokenizer(data, "\n");
		while (lines.hasMoreTokens())
		{
			String line = lines.nextToken();
			int tab = line.indexOf('\t');
			if (tab <= 0)
				continue;
			KeyboardMacro macro = new KeyboardMacro(line.substring(0, tab));
			StringTokenizer strokes = new StringTokenizer(line.substring(tab + 1));
			try
			{
				while (strokes.hasMoreTokens())
				{
					String stroke = strokes.nextToken();
					macro.addKeystroke(new MacroKeyStroke(Integer.parseInt(stroke.substring(1), 16),
							stroke.charAt(0) == '+'));
				}
				m_softKeys.add(macro);
			}
			catch (NumberFormatException e)
			{
				m_mainController.getLog().println(" Soft key not read: " + line);
			}
		}
		notifyObservers();
	}

	public String getKeysDataToSave()
	{
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < m_softKeys.size(); i++)
		{
			KeyboardMacro macro = (KeyboardMacro) m_softKeys.get(i);
			data.append(macro.getName()).append('\t');
			Iterator strokes = macro.getKeystrokes().iterator();
			while (strokes.hasNext())
			{
				MacroKeyStroke stroke = (MacroKeyStroke) strokes.next();
				data.append(stroke.isKeyPress() ? '+' : '-');
				data.append(Integer.toHexString(stroke.getKeyCode()));
				if (strokes.hasNext())
					data.append(' ');
			}
			data.append('\n');
		}
		return data.toString();
	}

	public void addSoftKey(KeyboardMacro macro)
	{
		m_softKeys.add(macro);
		notifyObservers();
	}

	/**
	 * @return the soft keys, in the order they were added
	 */
	public List getSoftKeys()
	{
		return Collections.unmodifiableList(m_softKeys);
	}

	public void attach(Observer observer)
	{
		m_observers.add(observer);
	}

	public void detach(Observer observer)
	{
		m_observers.remove(observer);
	}

	public void notifyObservers()
	{
		for (int i = 0; i < m_observers.size(); i++)
		{
			((Observer) m_observers.get(i)).update(this);
		}
	}
}
