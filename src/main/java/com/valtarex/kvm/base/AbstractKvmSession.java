package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListener;
import com.valtarex.kvm.base.io.LogableInputStream;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.MousePacketManager;
import com.valtarex.kvm.base.util.LogAgentInterface;
import com.valtarex.kvm.base.util.LogPrintStream;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * An implementation of <code>KvmSession</code>, containing the common elements that are not specific to any one product.
 */
public abstract class AbstractKvmSession implements KvmSession
{
    /**
     * The video decoder session which this session communicates with to get updates to the video data.
     */
    protected VideoDecoderSession m_videoDecoderSession;

    /**
     * The video model which this session sends video data to.
     */
    protected VideoModel m_videoModel;

    /** The list of already registered listeners */
    protected Vector m_listenerList = new Vector();

    /** Listeners interested in property changes are managed using this object */
    protected PropertyChangeSupport m_propertyChangeSupport;

    /** This is set to true if a call to setVideoLogStream() is pending */
    protected boolean m_setVideoLogStreamPending = false;

    /** Log that debugging info is written to */
    protected LogAgentInterface m_debugLog = LogPrintStream.getDefaultInstance();

    /** Track how many action request packets have currently been received */
    protected int m_receivedPacketCount;

    /** an stream to write session data too */
    protected OutputStream m_logStream;

    /** flag that tracks if a recording is in progress */
    public static boolean m_logSession = false;

    /** provides a container for named property.. unsynchronized access! */
    protected HashMap m_properties = new HashMap();

    /** An interface for interacting with the target keyboard. */
    protected KeyboardSupport m_keyboardSupport;

    /** An interface for interacting with the target mouse. */
    protected SwingMouseSupport m_mouseListener;

    /** used to handle the KeyPress events coming from the session */
    protected KvmClientKeyListener m_keyListener;

    /** Used to log the current KVM session video data. Null when there is not a log stream activated */
    protected OutputStream m_videoLogStream;

    /** this input stream is used for loging the video data of a KVM session */
    protected LogableInputStream m_logableInputStream;

    /** indicates that closing the session log is pending */
    protected boolean m_closeLogFilePending;

    /** Track the running state of the session: 0 not ready, 1 ready, 2 running, 3 paused */
    protected int m_videoState = 0;

    /** Holds the list of session agents. */
    protected ArrayList m_sessionAgentList = new ArrayList();

    /** The <code>VirtualKeyboard</code> used to track the virtual keyboard of the session. */
    protected VirtualKeyboard m_virtualKeyboard;

    /** The <code>VirtualMouse</code> used to track the virtual mouse of the session. */
    protected VirtualMouse m_virtualMouse;

    /**
     * Constructs the Simple Kvm Session.
     */
    public AbstractKvmSession()
    {
        // Created before anything else because setProperty below fires through it; if it were
        // still null, the first setProperty call would throw NullPointerException.
        m_propertyChangeSupport = new PropertyChangeSupport(this);

        // initialize property values
        setProperty("RECORDING_ACTIVE", Boolean.FALSE);

        // Applied only when the system property is present; Boolean.valueOf yields true only for
        // "true" in any letter case, and trimming lets surrounding spaces through.
        String refreshOnError = System.getProperty("refreshOnError");
        if (refreshOnError != null)
        {
            setProperty("referenceScreenOnChecksumError", Boolean.valueOf(refreshOnError.trim()));
        }
    }

    /**
     * Keyboard support is installed before mouse support, each firing its own listener event; the
     * factory must return non-null for both, since both setters dereference their argument.
     */
    public void initialize(KvmObjectFactory factory)
    {
        setKeyboardSupport(factory.getKeyboardSupport(this));
        setMouseSupport(factory.getMouseSupport(this));
    }

    /**
     * Adds a <code>KVMSessionListener</code> that's notified when the state of the session changes.
     *
     * @param listener a <code>KVMSessionListener</code> value
     */
    public void addListener(KvmSessionListener listener)
    {
        // Vector.contains compares with equals, so a listener equal to one already registered is
        // only logged; this keeps both registries in step and gives each listener one callback per
        // event.
        if (!m_listenerList.contains(listener))
        {
            m_propertyChangeSupport.addPropertyChangeListener(listener);
            m_listenerList.addElement(listener);
        }
        else
        {
            getDebugLog().println(" Duplicate add of KVMSessionListener.");
        }
    }

    /**
     * Removes a <code>KVMSessionListener</code> from the session.
     *
     * @param listener a <code>KVMSessionListener</code> value
     */
    public void removeListener(KvmSessionListener listener)
    {
        // Removed from both registries; removing a listener that was never added changes nothing.
        m_listenerList.remove(listener);
        m_propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Removes a <code>PropertyChangeListener</code> from the session.
     *
     * @param listener a <code>PropertyChangeListener</code> value
     */
    public void removeListener(PropertyChangeListener listener)
    {
        // Overloads are picked by the argument's compile-time type, so a KvmSessionListener passed
        // through a PropertyChangeListener reference lands here and stays in m_listenerList, still
        // receiving session events.
        m_propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Adds the specified <code>SessionAgent</code> to the agent list.
     *
     * @param sessionAgent a <code>SessionAgent</code> to add.
     */
    public void addSessionAgent(SessionAgent sessionAgent)
    {
        // Duplicates are kept, so an agent added twice appears twice and removeSessionAgent
        // removes one occurrence per call.
        m_sessionAgentList.add(sessionAgent);
    }

    /**
     * Removes the specified <code>SessionAgent</code> from the agent list.
     *
     * @param sessionAgent a <code>SessionAgent</code> to remove.
     */
    public void removeSessionAgent(SessionAgent sessionAgent)
    {
        m_sessionAgentList.remove(sessionAgent);
    }

    /**
     * Returns the <code>SessionAgent</code> at the specified index.
     *
     * @param index specified index.
     */
    public SessionAgent getSessionAgentAt(int index)
    {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return (SessionAgent)m_sessionAgentList.get(index);
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireSessionRunning()
    {
        // The state is set to running and the virtual devices are handed to the input handlers
        // before any listener hears sessionStarted.
        m_videoState = 2;

        // The handlers are null until initialize or the setters have run.
        if (m_mouseListener != null)
            m_mouseListener.setVirtualMouse(getVirtualMouse());

        if (m_keyListener != null)
            m_keyListener.setVirtualKeyboard(getVirtualKeyboard());

        // Listeners are called in the order they were added.
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).sessionStarted(this);
        }
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireConnectionClosed()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).connectionClosed(this);
        }
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireSessionStopped()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).sessionStopped(this);
        }
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireSessionPaused()
    {
        // State 3 is paused, set before listeners are told.
        m_videoState = 3;

        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).sessionPaused(this);
        }
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireKeyboardSupportSet(KeyboardSupport oldSupport, KeyboardSupport newSupport)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).keyboardSupportSet(this, oldSupport, newSupport);
        }
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireMouseSupportSet(SwingMouseSupport oldSupport, SwingMouseSupport newSupport)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).mouseSupportSet(this, oldSupport, newSupport);
        }
    }

    /**
     * Closes the connection. Does nothing here; subclasses should close connections and clean up any completed session agents.
     */
    public void closeConnection() throws IOException
    {
    }

    /**
     * Halts the session.
     */
    public void shutdown()
    {
        // Only drops the references; afterwards startVideo, stopVideo, addVideoDecoder and
        // getVideoDecoderAt throw NullPointerException.
        m_videoModel = null;

        m_videoDecoderSession = null;
    }

    /**
     * Opens the specified connection.
     *
     * @param url A URL string.
     */
    public void connect(String url) throws IOException
    {
        // Nothing is opened here; it only marks the session running and notifies listeners.
        fireSessionRunning();
    }

    /**
     * Return the set of video decoders associated with this protocol stream.
     *
     * @return Return the set of video decoders associated with this protocol stream.
     */
    public VideoDecoderSession getVideoDecoderSession()
    {
        return m_videoDecoderSession;
    }

    /**
     * Return the video decoder at the specified index.
     *
     * @return the video decoder at the specified index.
     */
    public VideoDecoder getVideoDecoderAt(int i)
    {
        return m_videoDecoderSession.getDecoderAt(i);
    }

    /**
     * Return the the video model associated with this session.
     *
     * @return a <code>VideoModel</code> value
     */
    public VideoModel getVideoModel()
    {
        return m_videoModel;
    }

    /**
     * Sets the video model used by this session.
     *
     * @param videoModel a <code>VideoModel</code> value
     */
    public void setVideoModel(VideoModel videoModel)
    {
        m_videoModel = videoModel;
    }

    /**
     * Indicates if this session is the active session.
     *
     * @return a <code>boolean</code> value
     */
    public boolean getIsActive()
    {
        // Always true in this class.
        return true;
    }

    /**
     * Requests a screen refresh.
     *
     * @exception IOException if an error occurs
     */
    public abstract void requestScreenRefresh() throws IOException;

    public void sendKeyPress(int keyCode, int keyLocation)
    {
    }

    public void sendKeyRelease(int keyCode, int keyLocation)
    {
    }

    public void setVideoBitRate(int channel) throws IOException
    {
    }

    public void startVideo() throws IOException
    {
        // A subclass's setVideoLogStream receives the stored stream again before decoding resumes.
        // The flag is cleared only after the call returns, so if it throws, the flag stays set and
        // the decoder session is not resumed.
        if (m_setVideoLogStreamPending) {
            setVideoLogStream(m_videoLogStream); // re-set the video log stream

            // set the log pending flag to false
            m_setVideoLogStreamPending=false;
        }
        // Resumed before fireSessionRunning so listeners told the session started find the decoder
        // already going; m_videoDecoderSession must be set, and after shutdown this throws
        // NullPointerException.
        m_videoDecoderSession.resumeSession();
        fireSessionRunning();
    }

    public void stopVideo() throws IOException
    {
        stopVideoDecoders();
    }

    public void stopVideoDecoders()
    {
         m_videoDecoderSession.stopSession();
    }

    public void addVideoDecoder(VideoDecoder decoder)
    {
        m_videoDecoderSession.addDecoder(decoder);

        // Only the not-ready state moves to ready; adding a decoder never moves a running or
        // paused session back.
        if( m_videoState == 0 ) {
            m_videoState = 1;
        }
        fireVideoDecoderAdded(decoder);
    }

    /**
     * Return the <code>VirtualKeyboard</code> for this session.
     *
     * @return a <code>VirtualKeyboard</code>
     */
    public VirtualKeyboard getVirtualKeyboard()
    {
        return m_virtualKeyboard;
    }

    /**
     * Set the <code>VirtualKeyboard</code> for this session.
     *
     * @param virtualKeyboard a <code>VirtualKeyboard</code>
     */
    public void setVirtualKeyboard( VirtualKeyboard virtualKeyboard )
    {
        m_virtualKeyboard = virtualKeyboard;
    }

    public void sendMouseLocation(int x, int y)
    {
    }

    public void sendMouseMotion(int x, int y)
    {
    }

    public void sendLeftButtonPress()
    {
    }

    public void sendRigthButtonPress()
    {
    }

    /**
     * Return the <code>VirtualMouse</code> for this session.
     *
     * @return a <code>VirtualMouse</code>
     */
    public VirtualMouse getVirtualMouse()
    {
        return m_virtualMouse;
    }

    /**
     * Set the <code>VirtualMouse</code> for this session.
     *
     * @param virtualMouse a <code>VirtualMouse</code>
     */
    public void setVirtualMouse( VirtualMouse virtualMouse )
    {
        m_virtualMouse = virtualMouse;
    }

    public void setIsActiveSession(boolean b)
    {
    }

    /**
     * To notify listeners of a state change we loop through the listener list and call their state method with this instance.
     */
    public void fireSessionStopping()
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).sessionStopping(this);
        }
    }

    /**
     * Update notification that a video decoders has been added a list that is being tracked.
     *
     */
    public void fireVideoDecoderAdded(VideoDecoder decoder)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).videoDecoderAdded(this, decoder);
        }
    }

    /**
     * Update notification that a video decoders has been removed from a list that is being tracked.
     *
     */

    public void fireVideoDecoderRemoved(VideoDecoder decoder)
    {
        for (int i = 0; i < m_listenerList.size(); i++)
        {
            ((KvmSessionListener)m_listenerList.elementAt(i)).videoDecoderRemoved(this, decoder);
        }
    }

    /**
     * Turn on or off the outbound session data logger. A null stream marks the log for closing.
     *
     * @param logstream the stream to record session data to, or null
     */
    public void setSessionLogStream(OutputStream logstream) throws IOException {
        // A null stream only marks the log for closing; m_logStream, m_logSession and
        // RECORDING_ACTIVE keep their current values here.
        if (logstream==null) {
            m_closeLogFilePending=true;
        }else{
            // m_logSession is static, so turning recording on here sets it for every session in
            // the same JVM.
            m_logStream = logstream;

            // turn on recording flag
            m_logSession=true;

            // close log pending is no longer neccessary
            m_closeLogFilePending=false;

            // indicate we are recording
            setProperty("RECORDING_ACTIVE", Boolean.TRUE);
        }
    }

    /**
     * Gets the session log stream
     *
     * @return OutputStream
     */
    public OutputStream getSessionLogStream() {
        return m_logStream;
     }

     /**
     * Sets the stream video data is logged to. Does nothing here; subclasses may override.
     *
     * @param os the output stream to set
     * @throws IOException if setting up the stream fails
     */
    public void setVideoLogStream(OutputStream os) throws IOException {
    }

        /**
     * Stops the logging of video data and closes stream
     *
     * @throws IOException if closing the stream fails
     */
    public void closeVideoLogStream() throws IOException {
       // Nothing happens when no loggable input stream is set.
       if(m_logableInputStream!=null) m_logableInputStream.closeOutputStream();
    }

    /**
     * Gets the mouse request manager
     *
     * @return MousePacketManager
     */
    public MousePacketManager getMouseRequestManager() { return null; }

    public boolean preprocessPacketResend(KvmPacket pkt) { return true; }

    /**
     * Closes the session log stream
     */
    public void closeSessionLogStream() { }

    /**
     * Binds the key listener to the KVM Session
     *
     * @param kList the keyListener to bind
     */
    public void setKeyListener(KvmClientKeyListener kList)
    {
        m_keyListener = kList;

        // kList must not be null; the virtual keyboard may not be set yet, and fireSessionRunning
        // hands it over again.
        m_keyListener.setVirtualKeyboard( getVirtualKeyboard() );
    }

    /**
     * Sets the protocol message listener. Does nothing here.
     *
     * @param pd the protocol listener
     */
    public void setMessageListener(KVMProtocolListener pd) { }

    /**
     * Gets the total number of action packets received
     *
     * @return int
     */
    public int getProcessedPacketCount() { return m_receivedPacketCount; }

    /**
     * Sets the device specific keyboard support module.
     *
     * @param keyboardSupport A version of device specific implementation of a keyboard support module extending KeyboardSupport.
     * @post observers are informed of the new keyboard support
     */
    public void setKeyboardSupport(KeyboardSupport keyboardSupport)
    {
        // The previous support is kept only to report it to listeners; unlike setMouseSupport, it
        // is not unregistered.
        KeyboardSupport oldKeyboardSupport = m_keyboardSupport;
        m_keyboardSupport = keyboardSupport;
        // keyboardSupport must not be null.
        keyboardSupport.setKVMSession(this);

        fireKeyboardSupportSet(oldKeyboardSupport, keyboardSupport);
    }

    /**
     * Sets the mouse support interface used to communicate with the target.
     *
     * @param mouseListener a <code>SwingMouseSupport</code> value.
     */
    public void setMouseSupport(SwingMouseSupport mouseListener)
    {
        SwingMouseSupport oldMouseListener = m_mouseListener;
        // Null on the first call; otherwise the outgoing listener is unregistered before the new
        // one takes its place.
        if (oldMouseListener != null)
            oldMouseListener.unregister();

        m_mouseListener = mouseListener;
        // mouseListener must not be null; the virtual mouse may still be null here and is handed
        // over again by fireSessionRunning.
        m_mouseListener.setVirtualMouse( getVirtualMouse() );


        fireMouseSupportSet(oldMouseListener, mouseListener);
    }

    /**
     * Gets the current keyboard support instance.
     *
     * @return a <code>KeyboardSupport</code> value
     */
    public KeyboardSupport getKeyboardSupport()
    {
        return m_keyboardSupport;
    }

    /**
     * Gets the current mouse support instance.
     *
     * @return a <code>SwingMouseSupport</code> value
     */
    public SwingMouseSupport getMouseSupport()
    {
        return m_mouseListener;
    }

    /**
     * Sets an implementation specific property
     * 
     * @param name the property name
     * @param value the property's initial/new value
     * @post the property value is updated
     */
    public void setProperty(String name, Object value)
    {
        // The old value is read first so the event carries it; PropertyChangeSupport sends no
        // event when old and new are equal and non-null, so setting the same value again is
        // silent.
        Object oldValue = m_properties.get(name);
        m_properties.put(name, value);

        // inform property listeners
        firePropertyChanged(name, oldValue, value);
    }

    /**
     * Sets an implementation specific property without informing listeners
     * 
     * @param name the property name
     * @param value the property's initial/new value
     * @post the property value is updated
     */
    public void silentSetProperty( String name, Object value )
    {
        // The looked-up value is discarded and no event is fired, unlike setProperty.
        m_properties.get( name );
        m_properties.put( name, value );
    }

    /**
     * Retrieves the property value for the specified name
     * 
     * @param name the property name
     * @return Object value associated with the property
     */
    public Object getProperty( String name )
    {
        return m_properties.get( name );
    }


    /**
     * Retrieves the string property value for the specified name
     *
     * @param name the property name
     * @return Object value associated with the property as string
     */
    public String getStringProperty( String name )
     {
        Object obj = m_properties.get(name);
        // Returns null for a missing name rather than the text "null".
        return obj == null ? null : obj.toString();
    }

    /**
     * Retrieves the integer property value for the specified name.
     * If the property is not set the default value is returned.
     *
     * @param name the property name
     * @param defValue the default value of the property 
     * @return Object value associated with the property as integer
     */
    public Integer getIntegerProperty( String name, Integer defValue )
    {
        // A missing name returns defValue, which may be null; an Integer is returned as is;
        // anything else is parsed from its trimmed text, so " 42 " gives 42, while a value such as
        // Boolean.TRUE throws NumberFormatException.
        Object obj = m_properties.get(name);
        Integer intValue = null;
        if(obj == null)
            intValue = defValue;
        else if(obj instanceof Integer)
            intValue = (Integer)obj;
        else
            intValue = Integer.valueOf(obj.toString().trim());
        return intValue;
    }

    /**
     * Fires the property change event
     *
     * @param name
     * @param oldValue
     * @param newValue
     */
    public void firePropertyChanged( String name, Object oldValue, Object newValue )
    {
        m_propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Return the DebugLog to which eventlisteners could write debugging info as requested.
     *
     * @return the LogAgentInterface to which eventlisteners could/should write debugging info if requested.
     */
    public LogAgentInterface getDebugLog() { return m_debugLog; }

    /**
     * Set the Debuglog to which eventlisteners write debugging info.
     *
     * @param log the LogAgentInterface to which eventlisteners could write debugging info if requested.
     */
    public void setDebugLog( LogAgentInterface log ) { m_debugLog = log; }
}
