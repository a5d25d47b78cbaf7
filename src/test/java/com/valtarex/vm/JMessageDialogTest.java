/*
 * Opens two message dialogs at the same time and checks that kill ends the thread of each one,
 * closing them one after the other.
 */
package com.valtarex.vm;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
class JMessageDialogTest {

	@Test
	void killClosesEachOfTwoOpenDialogs() throws Exception {
		JMessageDialog first = new JMessageDialog(null, "First", "one");
		JMessageDialog second = new JMessageDialog(null, "Second", "two");
		// Taken before kill, so each join waits on the thread that its constructor started.
		Thread firstThread = first.m_thread, secondThread = second.m_thread;
		// Polls up to 100 times, 100 ms apart, until both dialogs show.
		for (int i = 0; i < 100 && !(first.m_jdc != null && first.m_jdc.isShowing() && second.m_jdc != null
				&& second.m_jdc.isShowing()); i++)
			Thread.sleep(100);
		first.kill();
		firstThread.join(5000);
		assertFalse(firstThread.isAlive());
		second.kill();
		secondThread.join(5000);
		assertFalse(secondThread.isAlive());
	}
}
