package com.valtarex.kvm.base.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input stream that copies every byte read to a log stream, while one is set.
 */
public class LogableInputStream extends FilterInputStream
{
    /** The stream the bytes read are copied to, or null. */
    protected OutputStream m_logStream;

    public LogableInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Sets the stream the bytes read are copied to; null stops the copying.
     *
     * @param logStream the log stream
     */
    public synchronized void setOutputStream(OutputStream logStream)
    {
        m_logStream = logStream;
    }

    /**
     * Closes the log stream and stops the copying.
     */
    public synchronized void closeOutputStream() throws IOException
    {
        if (m_logStream != null)
        {
            m_logStream.close();
            m_logStream = null;
        }
    }

    public int read() throws IOException
    {
        int b = super.read();
        if (b != -1)
        {
            synchronized (this)
            {
                if (m_logStream != null)
                    m_logStream.write(b);
            }
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int count = super.read(b, off, len);
        if (count > 0)
        {
            synchronized (this)
            {
                if (m_logStream != null)
                    m_logStream.write(b, off, count);
            }
        }
        return count;
    }
}
