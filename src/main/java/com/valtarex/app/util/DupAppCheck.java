package com.valtarex.app.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;

/**
 * Detects a second start of the application for the same token. The first instance locks a file
 * named after the token in the temporary directory and listens on a local port written beside
 * it; a later instance finds the file locked and connects to that port, which tells the first
 * instance through its callback.
 */
public class DupAppCheck
{
    protected FileLock m_lock;
    protected ServerSocket m_serverSocket;

    public DupAppCheck()
    {
    }

    /**
     * @return true if an instance holding the token is already running (it has been told);
     *         false if this instance now holds the token
     */
    public boolean checkForDuplicateApp(String token, final DupAppCallbackInterface callback) throws IOException
    {
        String name = token.replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(System.getProperty("java.io.tmpdir"));
        File lockFile = new File(dir, name + ".lock");
        File portFile = new File(dir, name + ".port");

        m_lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
        if (m_lock == null)
        {
            // another instance holds the token: tell it
            DataInputStream in = new DataInputStream(new FileInputStream(portFile));
            int port;
            try
            {
                port = in.readInt();
            }
            finally
            {
                in.close();
            }
            Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port);
            socket.close();
            return true;
        }

        m_serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        DataOutputStream out = new DataOutputStream(new FileOutputStream(portFile));
        try
        {
            out.writeInt(m_serverSocket.getLocalPort());
        }
        finally
        {
            out.close();
        }

        Thread listener = new Thread("DupAppCheck")
        {
            public void run()
            {
                // Each connection is one duplicate launch.
                while (true)
                {
                    try
                    {
                        m_serverSocket.accept().close();
                        callback.duplicateAppLaunched();
                    }
                    catch (IOException ioe)
                    {
                        break;
                    }
                }
            }
        };
        listener.setDaemon(true);
        listener.start();
        return false;
    }
}
