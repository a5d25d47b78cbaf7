package com.valtarex.vm;

/**
 * Checks the idle counter against the session's idle limit once a second and
 * expires the session when the limit is reached.
 */
class IdleWatchdog implements Runnable {

	final MediaSession owner;
	int elapsed;

	IdleWatchdog(MediaSession owner) {
		this.owner = owner;
		elapsed = 0;
	}

	public void run() {
		boolean stopOnInterrupt = Settings.stopOnInterrupt;
		do {
			if (owner.stopped) {
				break;
			}
			if (MediaSession.getIdleLimit(owner) != 0
					&& elapsed >= MediaSession.getIdleLimit(owner)) {
				owner.onIdleTimeout();
				MediaSession.setTimedOut(owner, true);
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				if (stopOnInterrupt)
					break;
			}
		} while (true);
	}
}
