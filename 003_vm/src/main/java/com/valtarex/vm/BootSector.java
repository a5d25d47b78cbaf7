package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.util.ArrayList;

public class BootSector
{
	protected String status;
	protected byte[] sector;
	protected int handle;
	protected int driveType;
	protected ArrayList partitions = new ArrayList();
	
	public BootSector(int handle, int driveType) throws Exception
	{
		Trace.logInfo(zkmToString(""), zkmToString("") + handle + zkmToString("") + driveType);
		this.handle = handle;
		this.driveType = driveType;
	}
	
	boolean hasMBR()
	{
		return ((status.compareTo(zkmToString("")) == 0) & true);
	}
	
	protected byte[] readSector(int sector) throws Exception
	{
		byte[] data = new byte[512];
		int bytesRead = 0;
		// Drive types 1 and 6, and any drive off Windows, are read after seeking to the start
		if (driveType == 1) {
			Trace.logInfo(zkmToString(""), zkmToString(""));
			LocalDrives.getNativeLibrary().seekDrive(handle, 0L);
			bytesRead = LocalDrives.getNativeLibrary().readDrive(handle, data);
		} else {
			if (driveType == 6
					|| !OS.isWindows()) {
				Trace.logInfo(zkmToString(""), zkmToString(""));
				LocalDrives.getNativeLibrary().seekDrive(handle, 0L);
				bytesRead = LocalDrives.getNativeLibrary().readDrive(handle, data);
			} else {
				Trace.logInfo(zkmToString(""), zkmToString(""));
				bytesRead = LocalDrives.getNativeLibrary().readDrive(handle, 0, data.length, data);
			}
		}
		if (bytesRead != 512)
		{
			throw new Exception(zkmToString("") + sector + "");
		}

		Trace.logInfo(zkmToString(""), zkmToString(""));
		return data;
	}
	
	void load() throws Exception
	{
		partitions.clear();
		
		sector = readSector(0);
		int last = 4;
		// A leading jump instruction (0xEB) marks a boot sector without an MBR
		if ((sector[0] & 0x0FF) == 0xEB)
		{
			Trace.logInfo(zkmToString(""), zkmToString(""));
			status = zkmToString("");
			return;
		} else {
			Trace.logInfo(zkmToString(""), zkmToString(""));
		}
		
		status = zkmToString("");
		for (int k = 0; k < last; k++)
		{
			PartitionInfo partition = new PartitionInfo(sector, 446 + (k << 4));
			if (partition.getLBAStart() > 0)
			{
				partitions.add(partition);
			}
		}
		
		Trace.logInfo(zkmToString(""), zkmToString("") + partitions.size() + zkmToString(""));
	}
	
	public int getPartitionCount()
	{
		return partitions.size();
	}
	
	public PartitionInfo getPartitionAt(int index)
	{
		return (PartitionInfo)partitions.get(index);
	}


	// Get CHS of sector 0 w/o MBR, or of the 1st partition w/ MBR
	public void getCHS(int sectorCount, int[] parms)
	{
		PartitionInfo device = null;
		int heads = 0;
		int sectors = 0;
		
		if (hasMBR()) {
			device = (PartitionInfo)partitions.get(0);
			device.calculateDeviceCHS(parms);
			return;
		}
		
		heads = ((sector[0x19] & 0xff) << 8) | (sector[0x1a] & 0xff);
		sectors = ((sector[0x17] & 0xff) << 8) | (sector[0x18] & 0xff);

		parms[0] = sectorCount / (heads * sectors);
		parms[1] = heads;
		parms[2] = sectors;
	}

	public static void main(String[] args)
	{
		try
		{
			String name = zkmToString("");
			int handle = (LocalDrives.getNativeLibrary()).openDrive(name, false, true);
			if (handle < 0)
			{
				throw new Exception(zkmToString(""));
			}
		
			BootSector muon = new BootSector(handle, 3);
			muon.load();
			boolean has = muon.hasMBR();
			if (has)
			{
				System.out.println(zkmToString("") + muon.getPartitionCount());
				PartitionInfo partition = muon.getPartitionAt(0);
				System.out.println(zkmToString(""));
				System.out.println(zkmToString("")	+ partition.getStartCylinder() + "" + partition.getStartHeads() + "" + partition.getStartSector());
				System.out.println(zkmToString("")	+ partition.getEndCylinder() + "" + partition.getEndHeads() + "" + partition.getEndSector());
				System.out.println(zkmToString("")	+ partition.getLBAStart() + zkmToString("")	+ partition.getSize());
				System.out.println(" ");
			}
			int[] capacity = new int[2];
			capacity[0] = 0;
			capacity[1] = 0;
			(LocalDrives.getNativeLibrary()).getFloppyCapacity(name, capacity);

			int[] chs = new int[3];
			chs[0] = 0;
			chs[1] = 0;
			chs[2] = 0;
			muon.getCHS(capacity[0], chs);

			System.out.println(zkmToString("") + (has ? zkmToString("") : zkmToString("")));
			System.out.println(zkmToString("") + capacity[0]);
			System.out.println(zkmToString("") + chs[0] + "" + chs[1] + "" + chs[2]);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return;
	}

	// Decodes an obfuscated string literal
	private static String zkmToString(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 106;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 96;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
	
}
