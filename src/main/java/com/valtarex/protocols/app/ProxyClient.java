/*
 * Connects to a proxy server over one TCP channel, asks it to open a tunnel to a numeric target,
 * and then either relays traffic between that server and one local loopback client or hands the
 * connected channel to the caller as a Socket. The constructor connects and starts a selector
 * thread running run. openServerSocket or openSocket send an open request from the caller's thread
 * and wait on this object's monitor until readPacket, on the selector thread, publishes a response
 * as m_ppLast. Until the tunnel is open, selected keys feed readPacket. Afterwards
 * ProxyHelper.handle moves bytes between the two SocketAttachments, which share their buffers
 * crosswise. stop, or the end of run, clears m_thread and wakes all waiters, so both the thread
 * and any pending open request finish.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class ProxyClient implements Runnable {
    /**
     * Equal to the 2048-byte size the constructor gives both buffers of the server attachment.
     */
    public static final int INITIAL_BUFFER_SIZE = 2048;
    /**
     * Matches ProxyHelper's cap; 2048 doubled seven times reaches it.
     */
    public static final int MAX_BUFFER_SIZE = 262144;
    /**
     * Same 60-second value run passes to select, so an idle loop still wakes once a minute to
     * recheck m_thread.
     */
    public static final long SELECT_TIMEOUT = 60000L;
    /**
     * Response being assembled by readPacket across readiness events; replaced with a fresh packet
     * once complete and valid.
     */
    private ProxyPacket m_ppCurrent;
    /**
     * Last complete valid response, guarded by this object's monitor; openTunnel detects a new one
     * by reference comparison, so each response must be a distinct object.
     */
    private ProxyPacket m_ppLast;
    /**
     * Attachment for the proxy server channel; its buffers are shared with m_saToClient once a
     * local client connects.
     */
    private SocketAttachment m_saToServer;
    /**
     * Null until a local client is accepted in server-socket mode; the close in run's finally
     * block sits in its own try, so the null does no harm there.
     */
    private SocketAttachment m_saToClient;
    /**
     * Selector thread while running; cleared by stop and at the end of run, and both run's loop
     * and openTunnel's wait loop test it to know when to quit.
     */
    private Thread m_thread;
    /**
     * Loopback listener, created only in server-socket mode after a zero status and closed after
     * the first accept.
     */
    private ServerSocketChannel m_ssc;
    /**
     * Server channel handed to the caller in socket mode, set only after a zero status.
     */
    private SocketChannel m_sc;
    /**
     * Two-byte status of the last response, set by openTunnel; 0 is the value readPacket treats as
     * an opened tunnel.
     */
    private int m_nLastStatus;
    /**
     * Set by the public open method before the request is sent; readPacket reads it to choose
     * between listening locally and handing the channel over.
     */
    private boolean m_bSvrSocket;
    /**
     * Set by readPacket on a zero status; routes later events to ProxyHelper and makes a second
     * open attempt fail.
     */
    private boolean m_bTunnelOpen;
    /**
     * May be replaced by run with a new instance when the current one looks broken.
     */
    private Selector m_selector;
    /**
     * Serializes open attempts so only one request waits for a response at a time.
     */
    private Object m_oAPPWriteLock;
    /**
     * Shared with the attachments; run briefly takes it before each select.
     */
    private Object m_selectionLock;
    /**
     * Milliseconds for each monitor wait in openTunnel, also set as the socket read timeout when
     * nonzero; 0 makes each wait unbounded.
     */
    private int m_nTimeout;

    /**
     * Connects in blocking mode so the constructor returns only with an established connection,
     * closing the channel if connect fails. Both 2048-byte direct buffers are flipped right away,
     * giving position 0 and limit 0, so they start with no readable bytes.
     */
    public ProxyClient(String host, int port, int msTimeout) throws IOException {
        this.m_ppCurrent = new ProxyPacket();
        this.m_ppLast = null;
        this.m_nLastStatus = 0;
        this.m_bSvrSocket = false;
        this.m_bTunnelOpen = false;
        this.m_selector = null;
        this.m_oAPPWriteLock = new Object();
        this.m_selectionLock = new Object();
        this.m_nTimeout = msTimeout;
        SocketChannel sc = SocketChannel.open();
        // Nagle's algorithm is turned off so small protocol packets go out at once.
        sc.socket().setTcpNoDelay(true);
        sc.socket().setKeepAlive(true);
        sc.configureBlocking(true);
        if (msTimeout != 0) {
            sc.socket().setSoTimeout(msTimeout);
        }

        try {
            sc.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
            sc.close();
            throw e;
        }

        // For a blocking channel a connect that returned has already completed, so finishConnect
        // reports true here.
        if (!sc.finishConnect()) {
            throw new IOException("Could Not Connect to Proxy Server");
        } else {
            this.m_selector = Selector.open();
            this.m_saToServer = new SocketAttachment(sc, this.m_selector, this.m_selectionLock, (ByteBuffer)ByteBuffer.allocateDirect(2048).flip(), (ByteBuffer)ByteBuffer.allocateDirect(2048).flip());
            // The thread starts last, once the selector and server attachment exist, because run
            // uses both at once.
            this.m_thread = new Thread(this, "Valtarex Proxy Client [" + host + ":" + port + "]");
            this.m_thread.start();
        }
    }

    public int getLastStatusCode() {
        return this.m_nLastStatus;
    }

    /**
     * Returns the loopback port a local client should connect to, or -1 when the status was
     * nonzero and no listener was made; the status itself is then available from
     * getLastStatusCode.
     */
    public int openServerSocket(long targetId) throws IOException {
        this.m_bSvrSocket = true;
        this.openTunnel(targetId);
        return this.m_ssc == null ? -1 : this.m_ssc.socket().getLocalPort();
    }

    /**
     * Returns a Socket over the proxy connection itself, or null when the status was nonzero; in
     * this mode the selector thread stops itself once the tunnel opens.
     */
    public Socket openSocket(long targetId) throws IOException {
        this.m_bSvrSocket = false;
        this.openTunnel(targetId);
        return this.m_sc == null ? null : new ProxyClient.NioSocketWrapper(this.m_sc);
    }

    private final void openTunnel(long targetId) throws IOException {
        synchronized(this.m_oAPPWriteLock) {
            if (this.m_bTunnelOpen) {
                Trace.logError("ProxyClient:openTunnel", "Tunnel Already Opened");
                throw new IOException("Tunnel Already Opened");
            } else {
                ProxyPacket ppOpen = new ProxyPacket(1);
                // Encodes targetId as 8 big-endian bytes; for example 0x0102030405060708 gives 01
                // 02 03 04 05 06 07 08.
                ppOpen.addField(1, new byte[]{(byte)((int)(targetId >> 56)), (byte)((int)(targetId >> 48)), (byte)((int)(targetId >> 40)), (byte)((int)(targetId >> 32)), (byte)((int)(targetId >> 24)), (byte)((int)(targetId >> 16)), (byte)((int)(targetId >> 8)), (byte)((int)targetId)});
                ProxyPacket lastRef;
                // The monitor is held while the request is written and lastRef is sampled, and
                // readPacket needs the same monitor to publish, so a response cannot slip in
                // before lastRef is taken.
                synchronized(this) {
                    lastRef = this.m_ppLast;
                    this.m_saToServer.write(ppOpen.toByteArray());

                    // The timeout only bounds each single wait. The loop keeps waiting until a
                    // response arrives, m_thread is cleared by stop or by run ending, or the
                    // waiting thread is interrupted.
                    while(this.m_thread != null && (this.m_ppLast == lastRef || this.m_ppLast.getCmd() != 129)) {
                        try {
                            // A negative timeout becomes 0, which waits until notified.
                            this.wait(this.m_nTimeout >= 0 ? (long)this.m_nTimeout : 0L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("openTunnel Interrupted");
                        }
                    }

                    // Still seeing the same packet here means the loop ended because m_thread
                    // became null, not because a response arrived.
                    if (this.m_ppLast == lastRef) {
                        Trace.logError("ProxyClient:openTunnel", "Thread " + this.m_thread + " stopped");
                        throw new IOException("ProxyClient Stopped");
                    }

                    byte[] status = this.m_ppLast.getField(1);
                    // Big-endian 16-bit status: bytes 0x00 0x05 give 5, and 0x01 0x00 give 256.
                    this.m_nLastStatus = ((status[0] & 255) << 8) + (status[1] & 255);
                }

            }
        }
    }

    public void stop() {
        Trace.logInfo("ProxyClient:stop", "Stop called");
        // m_thread is cleared before notifying, so waiters in openTunnel and the run loop see null
        // as soon as they wake.
        Thread thread = this.m_thread;
        this.m_thread = null;
        synchronized(this) {
            this.notifyAll();
        }

        if (thread != null) {
            // Interrupting and waking the selector let the thread notice the cleared field without
            // waiting out the 60-second select.
            thread.interrupt();
        }

        if (this.m_selector != null) {
            this.m_selector.wakeup();
        }

    }

    /**
     * Runs the selector loop until m_thread no longer names this thread, then closes everything in
     * the finally block, whatever made the loop end.
     */
    public void run() {
        try {
            // Starts at 1 so a single empty select on the first pass cannot count as a broken
            // selector.
            int prevSelected = 1;

            while(this.m_thread == Thread.currentThread()) {
                // let threads changing the selector registrations finish first
                synchronized(this.m_selectionLock) {
                }

                long timeStamp1 = System.currentTimeMillis();
                int nSelected = this.m_selector.select(60000L);
                long timeStamp2 = System.currentTimeMillis();
                Iterator ki = this.m_selector.selectedKeys().iterator();

                while(ki.hasNext()) {
                    SelectionKey selKey = (SelectionKey)ki.next();
                    // Selected keys stay in the selected set until removed, so without this the
                    // same key would come back from the next select.
                    ki.remove();
                    Object attach = selKey.attachment();
                    SelectableChannel c = selKey.channel();
                    if (c instanceof ServerSocketChannel) {
                        SocketChannel client = ((ServerSocketChannel)c).accept();
                        if (client != null) {
                            client.socket().setTcpNoDelay(true);
                            client.socket().setKeepAlive(true);
                            // The client's in buffer is the server's out buffer and the client's
                            // out buffer is the server's in buffer, so bytes read on one side are
                            // written to the other without copying.
                            this.m_saToClient = new SocketAttachment(client, this.m_selector, this.m_selectionLock, this.m_saToServer.getOutBuffer(), this.m_saToServer.getInBuffer());
                            // Cancelling the key and closing the listener limit each tunnel to one
                            // accepted local client.
                            selKey.cancel();
                            this.m_ssc.close();
                        }
                    } else if (!this.m_bTunnelOpen) {
                        // Before the tunnel is open only the server channel is registered, so each
                        // event continues the response being read.
                        this.readPacket();
                    } else if (attach == this.m_saToServer) {
                        // In server-socket mode m_saToClient is still null until a client
                        // connects; handle skips a null peer.
                        ProxyHelper.handle(this.m_saToServer, this.m_saToClient);
                    } else if (attach == this.m_saToClient) {
                        ProxyHelper.handle(this.m_saToClient, this.m_saToServer);
                    }
                }

                // two empty selects in a row that returned at once mean a broken selector; move all keys to a new one
                if (nSelected == 0 && prevSelected == 0 && timeStamp1 + 10L > timeStamp2) {
                    Trace.logInfo("ProxyClient:run", "Selector Failed! Must Create New Selector!");
                    Selector selector = Selector.open();
                    Iterator iter = this.m_selector.keys().iterator();

                    while(iter.hasNext()) {
                        SelectionKey key = (SelectionKey)iter.next();
                        Object attach = key.attachment();
                        if (attach instanceof SocketAttachment) {
                            ((SocketAttachment)attach).setSelector(selector);
                        } else {
                            // Other keys, such as the listener's with its null attachment, are
                            // registered on the new selector with the same interest set and
                            // attachment.
                            key.channel().register(selector, key.interestOps(), key.attachment());
                        }
                    }

                    this.m_selector.close();
                    this.m_selector = selector;
                    // Setting 1 keeps the next pass from counting this one as an empty select.
                    nSelected = 1;
                }

                prevSelected = nSelected;
            }
        } catch (IOException e) {
            // An I/O error on any key ends the thread; the finally block below still does the
            // cleanup.
            Trace.logError("ProxyClient:run", "IOException", e);
        } finally {
            Trace.logInfo("ProxyClient:run", "Closing client");

            // Each close has its own try, so a failure or a null field does not skip the remaining
            // cleanup.
            try {
                this.m_saToServer.close();
            } catch (Exception e) {
            }

            try {
                this.m_saToClient.close();
            } catch (Exception e) {
            }

            try {
                // m_ssc is null unless openServerSocket was used, and already closed once a
                // local client connected.
                this.m_ssc.close();
            } catch (Exception e) {
            }

            try {
                this.m_selector.close();
            } catch (Exception e) {
            }

            // Cleared and notified last, so a caller blocked in openTunnel wakes and reports that
            // the client stopped.
            this.m_thread = null;
            synchronized(this) {
                this.notifyAll();
            }
        }

    }

    /**
     * Called on the selector thread; m_ppCurrent keeps partial header and body bytes between
     * calls, so a response split across several readiness events is assembled in place.
     */
    private void readPacket() throws IOException {
        this.m_saToServer.handleWrites();
        // Reads straight from the server channel rather than through the attachment's buffers,
        // because nothing is relayed before the tunnel is open.
        this.m_ppCurrent.read(this.m_saToServer.m_sc);
        if (this.m_ppCurrent.isComplete()) {
            if (this.m_ppCurrent.isValid()) {
                synchronized(this) {
                    this.m_ppLast = this.m_ppCurrent;
                    // the next response is read into a new packet
                    this.m_ppCurrent = new ProxyPacket();
                    // notifyAll inside this block only lets waiters resume once the block exits,
                    // so the fields set below are already in place when openTunnel continues.
                    this.notifyAll();
                    // Testing both status bytes for zero is the same status 0 that openTunnel
                    // computes.
                    if (this.m_ppLast.getCmd() == 129 && this.m_ppLast.getField(1)[0] == 0 && this.m_ppLast.getField(1)[1] == 0) {
                        this.m_bTunnelOpen = true;
                        if (this.m_bSvrSocket) {
                            this.m_ssc = ServerSocketChannel.open();
                            this.m_ssc.configureBlocking(false);
                            // 16 is the accept interest; binding to port 0 on the loopback address
                            // lets the system pick a free local port, which openServerSocket
                            // returns.
                            this.m_ssc.register(this.m_selector, 16, null);
                            this.m_ssc.socket().bind(new InetSocketAddress("127.0.0.1", 0));
                        } else {
                            // Socket mode: the channel is taken out of the attachment before the
                            // attachment is closed. Its key is cancelled and selectNow deregisters
                            // it, since a registered channel cannot block. It is switched back to
                            // blocking, which stream use through Channels requires, and the
                            // selector thread is stopped, leaving the channel to the caller.
                            this.m_sc = this.m_saToServer.m_sc;
                            this.m_saToServer.m_sc = null;
                            this.m_saToServer.close();
                            this.m_sc.keyFor(this.m_selector).cancel();
                            this.m_selector.selectNow();
                            // The handed-over channel gets Nagle's algorithm back on for the
                            // caller.
                            this.m_sc.socket().setTcpNoDelay(false);
                            this.m_sc.configureBlocking(true);
                            // stop runs on the selector thread itself here, so its loop ends after
                            // the current pass and the finally block runs.
                            this.stop();
                        }
                    }
                }
            } else {
                // An invalid response leaves m_ppLast unchanged, so a waiting openTunnel wakes
                // into the stopped case.
                Trace.logError("ProxyClient:readPacket", "Invalid Response, Stop");
                this.stop();
            }
        }

    }

    /**
     * Implements a Wrapper for SocketChannels to make them look
     * like normal Sockets.  Most functions are passed onto to
     * Java's Socket class after creating it from the "channel's"
     * associated socket.  The InputStream and OutputStream
     * functions of interest are overwritten.
     */
    private static class NioSocketWrapper extends Socket {
        /**
         * The channel's own socket; the overridden Socket methods below pass through to it rather
         * than using the state this object inherits.
         */
        private Socket m_socket;
        /**
         * The SocketChannel behind a plain ByteChannel, so the streams from Channels see only a
         * ByteChannel and not a selectable channel.
         */
        private ByteChannel m_channel;

        private NioSocketWrapper(SocketChannel sc) {
            this.m_socket = sc.socket();
            this.m_channel = wrapChannel(sc);
        }

        public InputStream getInputStream() throws IOException {
            // Each call creates a new stream over the same channel.
            return Channels.newInputStream(this.m_channel);
        }

        public OutputStream getOutputStream() throws IOException {
            return Channels.newOutputStream(this.m_channel);
        }

        /**
         * The anonymous class forwards the four ByteChannel methods and nothing else.
         */
        private static ByteChannel wrapChannel(ByteChannel channel) {
            return new ByteChannel() {
                public int write(ByteBuffer buffer) throws IOException {
                    return channel.write(buffer);
                }

                public int read(ByteBuffer buffer) throws IOException {
                    return channel.read(buffer);
                }

                public boolean isOpen() {
                    return channel.isOpen();
                }

                public void close() throws IOException {
                    channel.close();
                }
            };
        }

        public int getLocalPort() {
            return this.m_socket.getLocalPort();
        }

        public int getPort() {
            return this.m_socket.getPort();
        }

        public int getReceiveBufferSize() throws SocketException {
            return this.m_socket.getReceiveBufferSize();
        }

        public int getSendBufferSize() throws SocketException {
            return this.m_socket.getSendBufferSize();
        }

        public int getSoLinger() throws SocketException {
            return this.m_socket.getSoLinger();
        }

        public int getSoTimeout() throws SocketException {
            return this.m_socket.getSoTimeout();
        }

        public int getTrafficClass() throws SocketException {
            return this.m_socket.getTrafficClass();
        }

        /**
         * Closing a channel's socket also closes the channel, so streams already obtained stop
         * working.
         */
        public void close() throws IOException {
            this.m_socket.close();
        }

        public void shutdownInput() throws IOException {
            this.m_socket.shutdownInput();
        }

        public void shutdownOutput() throws IOException {
            this.m_socket.shutdownOutput();
        }

        public boolean getKeepAlive() throws SocketException {
            return this.m_socket.getKeepAlive();
        }

        public boolean getOOBInline() throws SocketException {
            return this.m_socket.getOOBInline();
        }

        public boolean getReuseAddress() throws SocketException {
            return this.m_socket.getReuseAddress();
        }

        public boolean getTcpNoDelay() throws SocketException {
            return this.m_socket.getTcpNoDelay();
        }

        public boolean isBound() {
            return this.m_socket.isBound();
        }

        public boolean isClosed() {
            return this.m_socket.isClosed();
        }

        public boolean isConnected() {
            return this.m_socket.isConnected();
        }

        public boolean isInputShutdown() {
            return this.m_socket.isInputShutdown();
        }

        public boolean isOutputShutdown() {
            return this.m_socket.isOutputShutdown();
        }

        public void sendUrgentData(int v) throws IOException {
            this.m_socket.sendUrgentData(v);
        }

        public void setReceiveBufferSize(int v) throws SocketException {
            this.m_socket.setReceiveBufferSize(v);
        }

        public void setSendBufferSize(int v) throws SocketException {
            this.m_socket.setSendBufferSize(v);
        }

        public void setSoTimeout(int v) throws SocketException {
            this.m_socket.setSoTimeout(v);
        }

        public void setTrafficClass(int v) throws SocketException {
            this.m_socket.setTrafficClass(v);
        }

        public void setKeepAlive(boolean v) throws SocketException {
            this.m_socket.setKeepAlive(v);
        }

        public void setOOBInline(boolean v) throws SocketException {
            this.m_socket.setOOBInline(v);
        }

        public void setReuseAddress(boolean v) throws SocketException {
            this.m_socket.setReuseAddress(v);
        }

        public void setTcpNoDelay(boolean v) throws SocketException {
            this.m_socket.setTcpNoDelay(v);
        }

        public void setSoLinger(boolean on, int val) throws SocketException {
            this.m_socket.setSoLinger(on, val);
        }

        public String toString() {
            return this.m_socket.toString();
        }

        public InetAddress getInetAddress() {
            return this.m_socket.getInetAddress();
        }

        public InetAddress getLocalAddress() {
            return this.m_socket.getLocalAddress();
        }

        public SocketAddress getLocalSocketAddress() {
            return this.m_socket.getLocalSocketAddress();
        }

        public SocketAddress getRemoteSocketAddress() {
            return this.m_socket.getRemoteSocketAddress();
        }

        public void bind(SocketAddress localAddr) throws IOException {
            this.m_socket.bind(localAddr);
        }

        public void connect(SocketAddress remoteAddr) throws IOException {
            this.m_socket.connect(remoteAddr);
        }

        public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
            this.m_socket.connect(remoteAddr, timeout);
        }

        public SocketChannel getChannel() {
            return this.m_socket.getChannel();
        }
    }
}
