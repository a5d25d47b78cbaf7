package com.valtarex.vm;

class ApplianceSession$ThreadDuration extends Thread
{
  private final ApplianceSession session;

  private ApplianceSession$ThreadDuration(ApplianceSession session)
  {
    this.session = session;
  }

  public void run()
  {
    while (this.session.isSessionRunning())
    {
      int countdown = 10;
      // wait about one second between counts
      while ((this.session.isSessionRunning()) && (countdown-- > 0)) {
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
      }
      if (this.session.isSessionRunning()) {
        for (int drive = 0; drive < ApplianceSession.getDriveMapper(this.session).getNumberLocalDrives(); drive++) {
          try {
            LocalDrive localDrive = ApplianceSession.getDriveMapper(this.session).getLocalDrive(drive);
            if (localDrive.isMapped())
            {
              synchronized (ApplianceSession.getDriveLock(this.session)) {
                this.session.mappingCounts[ApplianceSession.getDriveMapper(this.session).getLocalDrive(drive).getMapping()]++;
              }
            }
          } catch (NullPointerException e) {
          }
        }
      }
    }
  }

  ApplianceSession$ThreadDuration(ApplianceSession session, ApplianceSession.LockStateRunnable unused)
  {
    this(session);
  }
}
