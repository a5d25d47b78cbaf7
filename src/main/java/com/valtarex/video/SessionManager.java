package com.valtarex.video;

import java.awt.Component;
import java.awt.Frame;

/**
 * Finds the window of a session, to be used as the parent of its messages.
 */
public class SessionManager
{
	/**
	 * @param deviceId
	 *            the session's device ID
	 * @param anyFrame
	 *            whether another showing frame will do when no frame's title names the device
	 * @return the showing frame whose title contains the device ID, else with anyFrame the first
	 *         showing frame, else null
	 */
	public static Component getFrameForSession(String deviceId, boolean anyFrame)
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
		{
			String title = frames[i].getTitle();
			if (frames[i].isShowing() && deviceId != null && title != null && title.indexOf(deviceId) >= 0)
			{
				return frames[i];
			}
		}
		if (anyFrame)
		{
			for (int i = 0; i < frames.length; i++)
			{
				if (frames[i].isShowing())
				{
					return frames[i];
				}
			}
		}
		return null;
	}
}
