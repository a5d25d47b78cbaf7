package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.util.ArrayList;

/**
 * Basic class which abstracts information about the boot sector in a drive. 
 * Reads sector zero of the drive, decides which kind of boot sector it is and
 * collects the primary partition entries of an MBR.
 */
public class BootSector
{

	public static final String TRACE_CTXT = "BootSector";
	//-------------------------------------------------------------------------
	// Types of boot sectors
	//-------------------------------------------------------------------------
	public static final String BPB = "BPB";
	public static final String MBR = "MBR";
	public static final String NOG = "NOG";
	public static final String BPB1 ="BPB1";
	/**
	 * Stays null until load() runs, so hasMBR() and getCHS() must only be called after a
	 * successful load().
	 */
	protected String m_type;
	protected int m_device;
	protected int m_deviceType;
	/**
	 * @uml.property  name="m_partitionList"
	 */
	protected ArrayList<PartitionInfo> m_partitionList = new ArrayList<PartitionInfo>();
	
	/**
	 * @uml.property  name="m_sector0"
	 */
	protected byte[] m_sector0;
	
	//--------------------------------------------------------------
	// Standard build in constants
	//--------------------------------------------------------------
	public static final int cylinders_288M = 80;
	/**
	 * Fallback geometry used by getCHS() for a BPB1 sector without a FAT marker: 80 x 2 x 36 =
	 * 5760 sectors.
	 */
	public static final int heads_288M = 2;
	public static final int sectors_288M = 36;
   
	/**
    A class that encapsulates information dealing with the boot sector.
	 * @throws Exception 
    */
	public BootSector(int device, int deviceType) throws Exception
	{
		Trace.logInfo(TRACE_CTXT, "Creating boot sector object for file decriptor: "+device + " of type "+deviceType);
		this.m_device = device;	
		this.m_deviceType = deviceType;
	}
	
	boolean hasMBR()
	{
		return m_type.compareTo(MBR)==0;
	}
	
	
	/**
	 * Reads the 512 byte sector located at block zero of the device.
	 * 
	 * @param nSector the sector number used in the error message
	 * @return the sector data
	 * @throws Exception if fewer than 512 bytes could be read
	 */
	protected byte[] readSector(int nSector) throws Exception
	{
		int nSizeRead;
		byte lpBuffer[];
		lpBuffer = new byte[512];
		
		// Device types 6, 5 and 1, and every non-Windows platform, seek to offset 0 and read a
		// buffer's worth. Other Windows devices read block zero with an explicit offset and
		// length. nSector only feeds the error message.
		if((m_deviceType == 6 || m_deviceType == 5 || m_deviceType == 1) || !OS.isWindows())
		{
			Trace.logInfo(TRACE_CTXT, " Using seek and read to load block 0.");
			LocalDrives.getNativeLibrary().seekDrive(m_device, 0);
			nSizeRead = LocalDrives.getNativeLibrary().readDrive(m_device, lpBuffer);
		}
		else
		{
			Trace.logInfo(TRACE_CTXT, " Using direct read of block 0.");
			nSizeRead = (LocalDrives.getNativeLibrary().readDrive(m_device, 0, 512, lpBuffer));
		}

	
	   // A short read and a -1 error both differ from 512, so callers never receive a partial
	   // sector.
	   if (nSizeRead != 512)
	   {
		   throw new Exception("Failed to read sector "+ nSector + ".");
	   }
	   else
	   {
	       Trace.logInfo(TRACE_CTXT, "Boot sector read succefully");
	       return (lpBuffer);
	   }
	}
	/**
	 * Loads the boot sector in the diver specified during creation. Thows an exception
	 * if the drive cannot be read. 
	 */
	void load() throws Exception
	{
		// Clearing first keeps entries from an earlier load from surviving when the new sector is
		// not an MBR.
		m_partitionList.clear();
		//---------------------------------------------------------------
		// read sector zero
		//---------------------------------------------------------------
		
		m_sector0 = readSector(0);
		//---------------------------------------------------------------
		// decide which kind it is
		//---------------------------------------------------------------
		if (((int) m_sector0[0] & 0xFF )== 0xEB)
		{
			// The 0xFF mask turns the signed byte into 0..255; without it the byte could never
			// equal 0xEB or 0xEA.
			Trace.logInfo(TRACE_CTXT, "Detected BPB type boot sector.");
			m_type = BPB;
		}
		else if (((int)m_sector0[0] & 0xFF) == 0xEA)
		{
			Trace.logInfo(TRACE_CTXT, "Detected BPB type boot sector for gPXE.");
			m_type = BPB1;
		}
		else if (m_sector0[0] == 0)
		{
			//
			// No boot sector at all: the media needs to be formatted.
			//
			m_type = NOG;
			Trace.logInfo(TRACE_CTXT, "No Boot sector detected: format required.");
		}
		else
		{
			Trace.logInfo(TRACE_CTXT, "Detected MBR type boot sector.");

			// Any first byte other than 0xEB, 0xEA or 0 is taken as an MBR.
			m_type = MBR;

			//---------------------------------------------------------------
			// read in the four partition table entries
			//---------------------------------------------------------------

			int[] sectorOffsets = { 0x01BE, 0x01CE, 0x01DE, 0x01EE };
			// The four entries sit 16 bytes apart, starting at 0x1BE.
			for (int i = 0; i < 4; i++)
			{
				PartitionInfo pi = new PartitionInfo(m_sector0, sectorOffsets[i]);
				// An entry with an LBA start of 0 is skipped, so the list may end up empty.
				if (pi.getLBAStart() > 0)
					m_partitionList.add(pi);
			}
			Trace.logInfo(TRACE_CTXT, " MBR sector has "+ m_partitionList.size()+ " partitions.");
		}
	}
	
	/**
	 * @return  A count of partitions found in the boot sector 
	 */
	public int getPartitionCount()
	{
		return m_partitionList.size();
	}

	/**
	 * @param index
	 * @return retuns partition info of partitions in a MBR type boot sector. 
	 */
	public PartitionInfo getPartitionAt(int index){
		// The index counts kept entries, not table slots: if slots 0 and 1 are skipped, slot 2 is
		// index 0.
		return m_partitionList.get(index);
	}
	/**
	 * Gets the CHS info about the device for the currently loaded boot sector.
	 * @param sectorCount <b>[in]</b> the size of the image in sectors. <br/>
	 * <b>[out]</b> for an MBR, the size of the device as specified in the partition information.
	 * @param lpCHS <b>[out]</b> receives cylinders, heads and sectors per track.
	 */
	public void getCHS(long[] sectorCount, int[] lpCHS)
	{
		String FATMARKER = "FAT";
		// Read for every type, so this throws if load() has not filled m_sector0.
		byte[] bFileSystemName = { m_sector0[0x36], m_sector0[0x37], m_sector0[0x38] } ; //3 bytes
	    String szFileSystemRead = new String(bFileSystemName);
		// For NOG no branch runs, so lpCHS and sectorCount keep the caller's values.
		if (m_type.equals(BPB))
		{
			//---------------------------------------------------------------
			// Set appropriate values in lpCHS
			//---------------------------------------------------------------
			int wSectorsPerTrack = ((m_sector0[0x18 + 1] & 0xFF)  <<8 | (m_sector0[0x18] & 0xFF) );
			int wHeads = ((m_sector0[0x1A + 1] & 0xFF)<< 8 | (m_sector0[0x1A] & 0xFF) );
			// Cylinders equal the sector count divided by heads times sectors per track; 2880 / (2
			// x 18) = 80.
			lpCHS[0] = (int) sectorCount[0] / (wHeads * wSectorsPerTrack);
			lpCHS[1] = wHeads;
			lpCHS[2] = wSectorsPerTrack;
		}
		else if (m_type.equals(BPB1))
		{
			// Only an exact "FAT" at 0x36..0x38 uses the BPB fields. Anything else gets the fixed
			// 80/2/36 geometry.
			if(FATMARKER.equals(szFileSystemRead))
			{
				System.out.println("fat table present");
			int wSectorsPerTrack = ((m_sector0[0x18 + 1] & 0xFF)  <<8 | (m_sector0[0x18] & 0xFF) );
			int wHeads = ((m_sector0[0x1A + 1] & 0xFF)<< 8 | (m_sector0[0x1A] & 0xFF) );
			lpCHS[0] = (int) sectorCount[0] / (wHeads * wSectorsPerTrack);
			lpCHS[1] = wHeads;
			lpCHS[2] = wSectorsPerTrack;
			}
			else
			{
				System.out.println("no fat table");
				lpCHS[0] = cylinders_288M;
				lpCHS[1] = heads_288M;
				lpCHS[2] = sectors_288M;
			}
			
		}
		else if (m_type.equals(MBR))
		{
			//---------------------------------------------------------------
			// Get the first partiton as an example to load CHS info
			//---------------------------------------------------------------
			PartitionInfo pi = m_partitionList.get(0);
			// Geometry comes from the first kept partition only. The get(0) above throws if load()
			// kept none. The size returned is LBA start plus size; for example 63 + 1000 = 1063.
			pi.calculateDeviceCHS(lpCHS);
			//---------------------------------------------------------------
			// Return the indicated total device size in sectors: which is the sum of the LBAStart and the Size.
			//---------------------------------------------------------------
			sectorCount[0] = (long)(pi.getSize() + pi.getLBAStart());
		}
	}
	
	
	public static void main(String[] args)
	{
	}
}
