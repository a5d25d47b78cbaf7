/*
 * Starts a new video viewer session: run logs a line, then calls VirtualMedia.main with the
 * arguments given to the constructor, on whichever thread runs this object.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$LaunchRunnable implements Runnable {
   private final String[] args;
   private final ApplianceSession$SessionRunningCommunicator communicator;

   ApplianceSession$LaunchRunnable(final ApplianceSession$SessionRunningCommunicator communicator, final String[] args) {
      this.communicator = communicator;
      this.args = args;
   }

   public void run() {
      Trace.logInfo("VirtualMedia", "(ApplianceSessionAVSP.SessionRunningCommunicator) starting a new video viewer session");
      VirtualMedia.main(this.args);
   }
}
