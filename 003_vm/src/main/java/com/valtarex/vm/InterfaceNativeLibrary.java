package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public interface InterfaceNativeLibrary
{
   void initLib() throws ExceptionRequestFailed;
   int findDrives(String drives[], String description[]) throws ExceptionRequestFailed;
   boolean storageCheckVerify(String drivePath) throws ExceptionRequestFailed;
   boolean hasAccessRights(String drivePath) throws ExceptionRequestFailed;
   int getCdCapacity(String drivePath, int capacity[]) throws ExceptionRequestFailed;
   int getCdToc(String drivePath, byte toc[]) throws ExceptionRequestFailed;
   int getFloppyCapacity(String drivePath, int capacity[]) throws ExceptionRequestFailed;
   int lockCd(String drivePath) throws ExceptionRequestFailed;
   int unlockCd(String drivePath) throws ExceptionRequestFailed;
   int ejectCd(String drivePath) throws ExceptionRequestFailed;
   int openDrive(String drivePath, boolean readOnly, boolean useCache) throws ExceptionRequestFailed;
   void closeDrive(int handle) throws ExceptionRequestFailed;
   void seekDrive(int handle, long offset) throws ExceptionRequestFailed;
   int readDrive(int handle, int size, byte buffer[]) throws ExceptionRequestFailed;
   int readDrive(int handle, byte buffer[]) throws ExceptionRequestFailed;
   int readDrive(int handle, int sector, int size, byte buffer[]) throws ExceptionRequestFailed;
   int readCDDevice(int handle, int sector, byte buffer[]) throws ExceptionRequestFailed;
   int writeDrive(int handle, byte buffer[]) throws ExceptionRequestFailed;
   int writeSectors(int handle, int sectorStart, int sectorCount, int buffOffset, byte buffer[]) throws ExceptionRequestFailed;
   boolean isFloppyWritable(int handle);
   boolean isDeviceWritable(int handle);
}
