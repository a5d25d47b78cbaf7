/*
 * Holds session setup values that are written directly into its package-visible fields and read
 * back through getters.
 */
package com.valtarex.vm;

public class SessionSetup
{
	byte m_bVersionMajor;
	byte m_bVersionMinor;
	int m_nConnectionCapabilities;
	short m_sTcpPort;
	byte[] m_abRandomAuth;
	
    /**
     * Puts major in the high byte and minor in the low byte, masking off sign extension; major 2
     * and minor 5 give 0x0205.
     */
    public int getVersion()
    {
        return (((int) m_bVersionMajor << 8) & 0xff00) |
               (((int) m_bVersionMinor) & 0xff);
    }
    
    public int getConnectionCapabilities()
    {
    	return m_nConnectionCapabilities;
    }
    
    public short getTcpPort()
    {
    	return m_sTcpPort;
    }
    
	public byte[] getRandomAuth()
	{
		return m_abRandomAuth;
	}

}
