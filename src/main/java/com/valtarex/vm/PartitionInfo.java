package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

public class PartitionInfo {
    // data
    boolean active = false;
    int startHeads;
    int startSector;
    int startCylinder;
    int partitionType;
    int endHeads;
    int endSector;
    int endCylinder;
    int lbaStart;
    int size;

    public PartitionInfo(byte[] buf, int offset) {
        initialize(buf, offset);
    }
    
    // data reading functions
    
    public int getStartCylinder() {
        return startCylinder;
    }
    public int getStartHeads() {
        return startHeads;
    }
    public int getStartSector() {
        return startSector;
    }
    
    public int getEndCylinder() {
        return endCylinder;
    }
    public int getEndHeads() {
        return endHeads;
    }
    public int getEndSector() {
        return endSector;
    }
    
    public int getLBAStart() {
        return lbaStart;
    }
    public int getSize() {
        return size;
    }
    
    /**
     * Initialize the PartitionInfo data structure
     * 
     * @param buf
     *            byte array of partition entry data
     * @param offset
     *            offset into buf for partition entry
     */
    void initialize(byte[] buf, int offset) {
        boolean h = JFrameVirtualMedia.H;

        int active = ((buf[offset + 0x00] & 0xFF) & 0x80);
        if (!h) {
            active = active > 0 ? 1 : 0;
        }

        this.active = ((active & 1) != 0);
        
        startHeads = buf[offset + 0x01] & 0xFF;
        startSector = buf[offset + 0x02] & 0x3F;
        startCylinder = ((buf[offset + 0x02] & 0xC0) << 2) +
            (buf[offset + 0x03] & 0xFF);
        partitionType = buf[offset + 0x04] & 0xFF;

        endHeads = buf[offset + 0x05] & 0xFF;
        endSector = buf[offset + 0x06] & 0x3F;
        endCylinder = ((buf[offset + 0x06] & 0xC0) << 2) +
            (buf[offset + 0x07] & 0xFF);

        lbaStart = (buf[offset + 0x08] & 0xFF) + ((buf[offset + 0x09] & 0xFF)<< 8) +
                   ((buf[offset + 0x0a] & 0xFF)<< 16 ) + ((buf[offset + 0x0b] & 0xFF) << 24);
        size = (buf[offset + 0x0C ] & 0xFF) + ((buf[offset + 0x0D] & 0xFF) << 8) +
               ((buf[offset + 0x0e] & 0xFF) << 16) + ((buf[offset + 0x0f] & 0xFF) << 24);
    }

    /**
     * Calculate the default virtual floppy CHS values for this partition.
     * 
     * @param dest
     *          the array into which the CHS values should be put.
     *          the array is [0] - cylinders, 
     *                       [1] - heads
     *                       [2] - blocks (sectors) per cylinder
     *
     */
    public void calculateDeviceCHS(int[] dest) {
        boolean h = JFrameVirtualMedia.H;

        if(!h && dest.length < 3) {
            Trace.logError(decode(""), decode(""));
            return;
        }
        try {
            float heads1 = getStartHeads();
            float sector1 = getStartSector() -1;
            float cylinder1 = getStartCylinder();
            float heads2 = getEndHeads();
            float sector2 = getEndSector() - 1;
            float cylinder2 = getEndCylinder();
            float lba1 = getLBAStart();
            float lba2 = lba1 + getSize() - 1;

            // solve for sectors per track (Spt) from the start and end
            // CHS coordinates and their LBA values
            float sectors = ( (lba2-sector2)*cylinder1 -
                                (lba1-sector1)*cylinder2 ) /
                              ( cylinder1*heads2 - cylinder2*heads1 );

            // now that we have the sectors per track,
            // solve for number of heads/cylinder (Hpc)
            float heads = (lba2-sector2)/sectors/cylinder2 -
                          heads2/cylinder2;

            // solve for number of cylinders
            float cylinders = ((lba2 + 1)/heads)/sectors;

            dest[0] = (int) cylinders;
            dest[1] = (int) heads;
            dest[2] = (int) sectors;
            Trace.logInfo(decode(""),
                               decode("") +
                               dest[0] + "" + dest[1] + "" + dest[2] +
                               decode(""));
        } catch(Exception e) {
            Trace.logError(decode(""), decode(""));
        }
    }

    private static String decode(String str)
    {
        char temp[] = str.toCharArray();
        int len = temp.length;
        for(int i = 0; i < len; i++)
            temp[i] = (char)(temp[i] ^ "v.ffp".charAt(i % "v.ffp".length()));

        return new String(temp);
    }
}
