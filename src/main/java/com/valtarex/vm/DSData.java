package com.valtarex.vm;

import java.util.Arrays;

/**
 * Holds the buffer of a data packet.
 * 
 */

class DSData
{

	private byte[] data;
	private int usedLength;
	private int prefix;
	private int commandLength;
	private int packetOffset;

	/**
	 * Constructs a DSData with the given prefix.
	 */
	public DSData(int prefix, int commandLength, int packetOffset)
	{
		data = new byte[8220];
		usedLength = 0;
		this.prefix = prefix;
		
		this.commandLength = commandLength;
		this.packetOffset = packetOffset;
	}
	
	/**
	 * Constructs a DSData without a prefix.
	 */
	public DSData(int commandLength, int packetOffset)
	{
		data = new byte[8220];
		usedLength = 0;
		
		this.commandLength = commandLength;
		this.packetOffset = packetOffset;
	}

	public void setUsedLength(int usedLength)
	{
		this.usedLength = usedLength;
	}

	public int getUsedLength()
	{
		return usedLength;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public void setData(byte loc, byte data)
	{
		this.data[loc] = data;
	}
	
	public int getPacketLength()
	{
		// big-endian length stored at the packet offset
		return ((this.data[packetOffset]<<24)|
			((this.data[packetOffset+1]<<16)&(0x00ff0000))|
			((this.data[packetOffset+2]<<8)&(0x0000ff00))|
			((this.data[packetOffset+3])&(0x000000ff)));
	}

	public void clearHeaderAndCommand()
	{
		for (int i = 0; i < (commandLength+8); i++)
		{
			this.data[i] = 0;
		}
	}

	public int getSize()
	{
		return this.data.length;
	}

	private void clearAll()
	{
		Arrays.fill(data, (byte) 0);
	}

	/**
	 * Returns the information from the index location in the array.
	 * 
	 * @param index
	 *            the index location in the array that has the desired info.
	 * @return the desired information from the array.
	 */
	public byte getInfo(int index)
	{
		return data[index];
	}

}
