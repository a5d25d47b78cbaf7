/*
 * Background listener that binds a UDP socket on port 63501 at an address held in an encoded
 * string, and accepts text commands while the command queue is non-empty. A datagram that begins
 * with the expected prefix has that prefix stripped and the rest split into arguments. The sender
 * gets a fixed reply, each argument loses a per-argument prefix, and the arguments go to a new
 * LaunchRunnable thread. The 100 ms receive timeout lets the loop recheck the queue size and the
 * flag instead of blocking forever. Any other exception is logged and the socket closed.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

class ApplianceSession$SessionRunningCommunicator extends Thread
{
  private final ApplianceSession session;

  private ApplianceSession$SessionRunningCommunicator(ApplianceSession session)
  {
    this.session = session;
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    DatagramSocket socket = null;
    try
    {
      InetAddress address = InetAddress.getByName(zkmToString(""));

      socket = new DatagramSocket(new InetSocketAddress(address, 63501));

      Trace.logInfo(zkmToString(""), zkmToString("") + socket.getReceiveBufferSize());

      socket.setReuseAddress(true);
      // With this timeout, receive throws SocketTimeoutException about every 100 ms. The inner
      // catch absorbs it so the while condition is evaluated again.
      socket.setSoTimeout(100);
      byte[] buffer = new byte[1000];
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      while (ApplianceSession.getCommandQueue().size() > 0)
      {
        try
        {
          socket.receive(packet);
          // Only the bytes actually received, as given by getLength, are decoded, using the
          // platform default charset.
          String received = new String(buffer, 0, packet.getLength());
          Trace.logInfo(zkmToString(""), zkmToString("") + received);
          if (flag) {
            break;
          }
          // Datagrams without the expected prefix are logged and ignored, and the loop waits for
          // the next one.
          if (!received.startsWith(zkmToString(""))) {
            Trace.logInfo(zkmToString(""), zkmToString(""));
            continue;
          }
          Trace.logInfo(zkmToString(""), zkmToString("") + received);
          String command = received.substring(zkmToString("").length());
          Trace.logInfo(zkmToString(""), zkmToString("") + command);
          String[] args = command.split(new String(new char[0]));
          String reply = zkmToString("");
          socket.send(new DatagramPacket(reply.getBytes(), reply.length(), packet.getSocketAddress()));
          boolean launch = true;
          String prefix = zkmToString("");
          // Removes the prefix from each argument that starts with it. Arguments without it pass
          // through unchanged.
          for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith(prefix)) {
              args[i] = args[i].substring(prefix.length());
            }
          }
          if (launch) {
            // Each command runs on its own thread, so the listener goes straight back to receive.
            new Thread(new ApplianceSession$SessionRunningCommunicator$LaunchRunnable(this, args)).start();
          }
        }
        catch (SocketTimeoutException e) {
          if (flag) {
            break;
          }
        }
      }
      socket.close();
    }
    catch (Exception e) {
      Trace.logError(zkmToString(""), e.getMessage(), e);
      // The socket may still be null if address lookup or binding failed, so it is checked before
      // closing.
      if (socket != null) {
        socket.close();
      }
    }
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 'Q');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 'H');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ '\f');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ ']');
        break;
      default:
        chars[i] = (char)(chars[i] ^ '-');
      }

    }
    return new String(chars);
  }
}
