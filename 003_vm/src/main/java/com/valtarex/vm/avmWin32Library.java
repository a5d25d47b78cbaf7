package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmWin32Library implements InterfaceNativeLibrary {
    static boolean loaded = false;

    private native int  StorageCheckVerify(String drive, int[] flags);
    private native int  GetCdCapacity(String drive, int[] capacity);
    private native int  GetCdToc(String drive, byte[] toc);
    private native int  GetFloppyCapacity(String drive, int[] capacity);
    private native int  LockCd(String drive);
    private native int  UnlockCd(String drive);
    private native int  EjectCd(String drive);
    private native int  OpenDrive(String drive, boolean read, boolean privateDir);
    private native void CloseDrive(int drive);
    private native void SeekDrive(int drive, long offset);
    private native int  ReadDrive(int drive, int size, byte[] buff);
    private native int  ReadCdDrive(int drive, int size, int startSector, byte[] buff);
    private native int  FindDrives(String[] driveNames, String[] driveIds);
    private native int  WriteDrive(int drive, int size, byte[] buff);
    private native int  ReadSectors(int drive, int size, int sectorSize, int startSector, byte[] buff);
    private native int  WriteSectors(int drive, int startSector, int sectorSize, short numSectors, byte[] buff);

    @Override
    public native boolean isFloppyWritable(int drive);
    public native boolean isDeviceWritable(int drive);

    @Override
    public void initLib() throws ExceptionRequestFailed {
        String method = decodeString("");
        String msg    = decodeString("");

        Trace.logInfo( method, decodeString("") );

        try {
            System.loadLibrary(decodeString(""));
            loaded = true;
            Trace.logInfo( method, msg );
        } catch (LinkageError e) {
            Trace.logError( method, msg );
            throw new ExceptionRequestFailed( decodeString("") );
        } catch (SecurityException e) {
            Trace.logError( method, msg );
            throw new ExceptionRequestFailed( decodeString("") );
        } catch (Exception e) {
            Trace.logError( method, msg, e );
            throw new ExceptionRequestFailed( decodeString("") );
        }

    }

    @Override
    public int readDrive(int drive, int startSector, byte[] buffer) throws ExceptionRequestFailed {
        return 0;
    }

    @Override
    public int findDrives(String[] driveNames, String[] driveIds) throws ExceptionRequestFailed {
        String[] names;
        String[] ids;

        String cls = decodeString("");

        boolean bypass = JFrameVirtualMedia.H;
        boolean libLoaded = avmWin32Library.loaded;
        int count = (libLoaded ? 1 : 0);
        if(!bypass) {
          if (!libLoaded) {             // Native lib has failed during loading
            Trace.logError( cls, decodeString("") );

            throw new ExceptionRequestFailed();
          }
        }
        try {
          if(!bypass) {
            Trace.logInfo( cls, decodeString("") );

            count = 20;
          }
            names = new String[count];
            ids   = new String[20];
            int rc = FindDrives(names, ids);

            Trace.logInfo(cls, decodeString("") + rc);

          for (int i = 0; i < rc; i++) {
             // copy the drives in reverse order: the last one reported by the native call comes first
             driveNames[i] = names[rc-i-1];
             driveIds  [i] = ids[rc-i-1];
             if(bypass) {
               return rc;
             }
          }
            return rc;
        } catch (Exception e) {
            Trace.logError(cls, decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }

    @Override
    public boolean storageCheckVerify(String driveId) throws ExceptionRequestFailed {
        String cls = decodeString("");
        boolean bypass = JFrameVirtualMedia.H;
        boolean result = avmWin32Library.loaded;
        if(!bypass) {
          if (!result) {             // Native lib has failed during loading

            Trace.logError( cls, decodeString(""));

            throw new ExceptionRequestFailed();
          }
        }

        try {
          if(!bypass) {
            Trace.logInfo( cls, decodeString("") );
            result = (StorageCheckVerify(driveId,
                    null) != 0);
          }
          return result;
        } catch (Exception e) {
            Trace.logError(cls, decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }

    @Override
    public boolean hasAccessRights(String driveId) throws ExceptionRequestFailed {
      return true;
    }

    @Override
    public int getCdCapacity(String driveId, int[] capacity) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (avmWin32Library.loaded ? 1 : 0);

      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError( cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              Trace.logInfo( cls, decodeString("") );

              result = GetCdCapacity(driveId, capacity);
          } catch (Exception e) {
              Trace.logError( cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
    return result;
    }

    @Override
    public int getCdToc(String driveId, byte[] toc) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (avmWin32Library.loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;

      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError( cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              Trace.logInfo( cls, decodeString("") );

              result = GetCdToc(driveId, toc);
          } catch (Exception e) {
              Trace.logError( cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
    return result;
    }

    @Override
    public int getFloppyCapacity(String driveId, int[] capacity) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (avmWin32Library.loaded ? 1 : 0);

      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              Trace.logInfo(cls, decodeString(""));

              result = GetFloppyCapacity(driveId, capacity);
          } catch (Exception e) {
              Trace.logError(cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
      return result;
    }

    @Override
    public int lockCd(String driveId) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (avmWin32Library.loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              Trace.logInfo(cls, decodeString(""));

              result = LockCd(driveId);
          } catch (Exception e) {
              Trace.logError(cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
      return result;
    }

    @Override
    public int unlockCd(String driveId) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (avmWin32Library.loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              Trace.logInfo(cls, decodeString(""));

              result = UnlockCd(driveId);
          } catch (Exception e) {
              Trace.logError(cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
      return result;
    }

    @Override
    public int ejectCd(String driveId) throws ExceptionRequestFailed {
        String cls = decodeString("");
        boolean bypass = JFrameVirtualMedia.H;
        Trace.logInfo( cls, decodeString("") );

        int result = (avmWin32Library.loaded ? 1 : 0);
      if(!bypass) {
        if (result != 0) {

          try {
            Trace.logInfo( cls, decodeString("") );

            result = this.EjectCd(driveId);
          } catch (Exception e) {
            Trace.logError( cls, decodeString(""), e);

            throw new ExceptionRequestFailed();
          }
          return result;
        }
        Trace.logError( cls, decodeString(""));

        throw new ExceptionRequestFailed();
      }
      return result;
    }

    @Override
    public int openDrive(String driveId, boolean readOnly, boolean exclusive) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (avmWin32Library.loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              Trace.logInfo(cls, decodeString(""));

              result = OpenDrive(driveId, readOnly, exclusive);
          } catch (Exception e) {
              Trace.logError(cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
        return result;
    }

    @Override
    public void closeDrive(int drive) throws ExceptionRequestFailed {
        String cls = decodeString("");

        if (!loaded) {             // Native lib has failed during loading

            Trace.logError( cls, decodeString(""));

            throw new ExceptionRequestFailed();
        }

        try {
            Trace.logInfo( cls, decodeString("") );

            CloseDrive(drive);
        } catch (Exception e) {
            Trace.logError( cls, decodeString(""), e);

            throw new ExceptionRequestFailed();
        }

    }

    @Override
    public void seekDrive(int drive, long offset) throws ExceptionRequestFailed {
        String cls = decodeString("");

        if (!loaded) {             // Native lib has failed during loading

            Trace.logError( cls, decodeString(""));

            throw new ExceptionRequestFailed();
        }

        try {
            SeekDrive(drive, offset);
        } catch (Exception e) {
            Trace.logError( cls, decodeString(""), e);

            throw new ExceptionRequestFailed();
        }

    }

    @Override
    public int readDrive(int drive, byte[] buffer) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              result = ReadDrive(drive, buffer.length, buffer);
          } catch (Exception e) {
              Trace.logError(cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
        return result;
    }

    @Override
    public int readDrive(int drive, int startSector, int sectorSize, byte[] buffer) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }


          result = ReadSectors(drive, buffer.length, sectorSize, startSector, buffer);
      }
        return result;
    }

    @Override
    public int readCDDevice(int drive, int startSector, byte[] buffer) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }


          result = ReadCdDrive(drive, buffer.length, startSector, buffer);
      }
        return result;
    }

    @Override
    public int writeDrive(int drive, byte[] buffer) throws ExceptionRequestFailed {
        String cls = decodeString("");
        int result = (loaded ? 1 : 0);
      boolean bypass = JFrameVirtualMedia.H;
      if(!bypass) {
          if (result == 0) {             // Native lib has failed during loading

              Trace.logError(cls, decodeString(""));

              throw new ExceptionRequestFailed();
          }

          try {
              result = WriteDrive(drive, buffer.length, buffer);
          } catch (Exception e) {
              Trace.logError(cls, decodeString(""), e);

              throw new ExceptionRequestFailed();
          }
      }
        return result;
    }
    @Override
    public int writeSectors(int drive, int startSector, int sectorSize, int size, byte[] buffer)
            throws ExceptionRequestFailed {
        String method = decodeString("");

        boolean bypass = JFrameVirtualMedia.H;
        boolean libLoaded = avmWin32Library.loaded;
        int written;
        if(!bypass) {
          if (!libLoaded) {             // Native lib has failed during loading
            Trace.logError( method, decodeString("") );

            throw new ExceptionRequestFailed( decodeString("") );
          }

          Trace.logInfo( method,
                  decodeString("") + size + decodeString("") );
           written = 0;
        } else {
          written = libLoaded ? 1 : 0;
        }

        byte[] block = new byte[sectorSize];

        for (int j = 0; j < buffer.length / sectorSize; j++) {
            int rest = Math.min(buffer.length - j * sectorSize, sectorSize);

            System.arraycopy(buffer, j * sectorSize, block, 0, rest);
            int k = rest;
            if(bypass) {
              return k;
            }
            // zero-pad the remainder of the block
            while (k < sectorSize) {
                block[k] = 0;
                k++;
                if(bypass) {
                  break;
                }
            }
          if(bypass) {
            break;
          }

            Trace.logInfo(method, decodeString("") + (startSector + j) + decodeString("") + (sectorSize) + decodeString("") + rest);

            written += WriteSectors(drive, startSector + j, sectorSize, (short) rest, block);
        }

        return written;
    }

  private static String decodeString(String s) {
    char chars[] = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int pos = i;
      char source[] = chars;
      char target[] = source;
      int index = pos;
      int current = source[pos];
      byte key;
      switch (i % 5) {
        case 0:
          key = '#';
          break;

        case 1:
          key = 'x';
          break;

        case 2:
          key = 'q';
          break;

        case 3:
          key = '}';
          break;

        default:
          key = '-';
          break;
      }
      target[index] = (char) (current ^ key);
    }

    return new String(chars);
  }
}
