package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.JDialogCentered;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * This dialog type is an active text dialog that can be updated and killled as
 * well as can have a progress bar also made active. the dialog must be closed
 * externally. it can never self-close. Once you allocate it. It is up to you to
 * close and manage it post display. Don't ever loose (or overwrite a pointer to
 * it) it because it can't be recovered.
 * 
 */
public class JMessageDialog
{
	/**
	 * Static, so one flag covers every instance. Each constructor sets it and each finished wait
	 * clears it.
	 */
	static boolean m_isRunning = false;

	/**
	 * Set only by kill(). Once true, the dialog thread closes the window, or never builds it.
	 */
	boolean m_close = false;

	Thread m_thread;

    JComponent m_frame;
	String m_title;
	String m_message;
	String m_path;
	JDialogCentered m_jdc;
	JLabel m_lab1, m_lab2;
	JProgressBar m_bar;
	WindowAdapter m_listener;

	/**
	 * Constructor taking a header and main message.
	 * 
	 * @param iFrame
	 *            the parent frame to center over
	 * @param strTitle
	 *            the Title of the dialog
	 * @param strMessage1
	 *            the head label
	 * @param strMessage2
	 *            the text of the body of the message.
	 */
	public JMessageDialog(JComponent iFrame, String strTitle,
			String strMessage1, String strMessage2)
	{
		JMessageDialog.m_isRunning = true;
		m_frame = iFrame;
		m_title = strTitle;
		m_lab1 = new JLabel(strMessage1, SwingConstants.CENTER);
		m_lab2 = new JLabel(strMessage2, SwingConstants.CENTER);
		// Only this constructor creates a progress bar; with the other one updatePercent() does
		// nothing.
		m_bar = new JProgressBar(0, 100);
		begin();
	}

	/**
	 * Constructor taking a main message only.
	 * 
	 * @param iFrame
	 *            the parent frame to center over
	 * @param strTitle
	 *            the Title of the dialog
	 * @param strMessage1
	 *            the text of the body of the message.
	 */
	public JMessageDialog(JComponent iFrame, String strTitle, String strMessage1)
	{
		JMessageDialog.m_isRunning = true;
		m_frame = iFrame;
		m_title = strTitle;
		m_lab2 = new JLabel(strMessage1, SwingConstants.CENTER);
		begin();
	}

	/**
	 * Applies a progress value to the progress bar if the dialog has one.
	 * 
	 * @param value
	 *            Value to apply to the progress bar.
	 */
	public void updatePercent(int value)
	{
		if (m_bar != null)
		{
			m_bar.setValue(value);
			m_bar.setStringPainted(true);
		}
	}

	/**
	 * Builds and shows the dialog on its own thread, which stays alive until
	 * the dialog is killed.
	 * 
	 */
	private void begin()
	{
		m_listener = new WindowAdapter()
		{
			// Closing from the window frame is ignored, so only kill() removes the dialog.
			public void windowClosing(WindowEvent e)
			{
				// Nop. should never die this way
			}
		};
		m_thread = new Thread(new Runnable()
		{
			public void run()
			{
				// kill() may already have run before this thread starts, and then no window is
				// built.
				if (m_close)
				{
					return;
				}
				m_jdc = new JDialogCentered(new JFrame(), m_title, false);
				m_jdc.addWindowListener(m_listener);
				m_jdc.setDefaultCloseOperation(JDialogCentered.DO_NOTHING_ON_CLOSE);
				m_jdc.setMinimumSize(new Dimension(300, 100));
				if (m_lab1 != null)
				{
					m_jdc.add(m_lab1, BorderLayout.NORTH);
				}
				if (m_lab2 != null)
				{
					m_jdc.add(m_lab2, BorderLayout.CENTER);
				}
				if (m_bar != null)
				{
					m_jdc.add(m_bar, BorderLayout.SOUTH);
				}
				m_jdc.setResizable(false);
				m_jdc.pack();
				m_jdc.setVisible(true);
				// Blocks this thread with the window visible until kill() sets m_close.
				waitForExternalClose();
				m_jdc.setVisible(false);
				m_jdc.dispose();
			}
		});

		m_thread.start();
	}

	// ************** THREAD CONTROL
	// METHODS****************************************
	/**
	 * Waits here for an external close. we will be notified when to complete
	 * kill operation.
	 */
	public synchronized void waitForExternalClose()
	{
		// The loop rechecks m_close after every wakeup. Interrupts are swallowed, so only m_close
		// ends the wait.
		while (!m_close)
		{
			try
			{
				this.wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		JMessageDialog.m_isRunning = false;
	}

	/**
	 * Called by the main thread to collapse the dialog
	 */
	public synchronized void kill()
	{
		// Each dialog is killed once, whether or not another dialog's thread has cleared
		// m_isRunning.
		if (!m_close)
		{
			m_close = true;
			this.notifyAll();
			m_thread = null;
		}
	}

	/**
	 * Utility that widens the label of one supplied string past the width of
	 * the other so they will match in the calling routine due to font.
	 * 
	 * @param fixMe
	 *            The String used as the width reference
	 * @param fixTo
	 *            The String of the returned label
	 * @return A JLabel that is fixed.
	 */
	public static JLabel fixTitle(String fixMe, String fixTo)
	{
		JLabel one = new JLabel(fixMe);
		JLabel two = new JLabel(fixTo);
		Dimension siz1 = one.getPreferredSize();
		Dimension siz2 = two.getPreferredSize();
		if (siz2.getWidth() < siz1.getWidth())
		{
			// Only a narrower fixTo label is widened, to the reference width plus 60 pixels; 120
			// and 80 give 180.
			siz2.setSize(siz1.getWidth() + 60, siz2.getHeight());
			two.setPreferredSize(siz2);
			two.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		}
		return two;
	}
}
