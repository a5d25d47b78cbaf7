package com.valtarex.kvm.avsp;

/**
 * Holds one server's values. Setters store what they are given without checks, so null strings and
 * any int are kept as is.
 */
public class ServerInfo
{
   protected String m_id;

   protected int m_status;
   
   protected int m_slot;

   protected String m_name;
   
   /**
    * This field and the three flags and power state below have no accessors in this class. Only
    * subclasses or code in this package can read or write them.
    */
   protected boolean m_hasPowerManagement;

   protected boolean m_virtualMediaAttached;

   protected boolean m_localVideoActive;

   protected boolean m_remoteVideoActive;

   protected int m_powerState;

   /**
    * All fields stay null, zero or false until set.
    */
   public ServerInfo()
   {
   
   }

   /**
    * Returns the server ID.
    * 
    * @return the server ID.
    * @see #setId(String)
    */
   public String getId()
   {
      return m_id;
   }
   
   /**
    * Returns the server status.
    * 
    * @return the server status.
    * @see #setStatus(int)
    */
   public int getStatus()
   {
      return m_status;
   }

   

   /**
    * Returns the server slot.
    * 
    * @return the server slot.
    * @see #setSlot(int)
    */
   public int getSlot()
   {
      return m_slot;
   }

   /**
    * Returns the server name.
    * 
    * @return the server name.
    * @see #setName(String)
    */
   public String getName()
   {
      return m_name;
   }

   /** 
    * Sets the server ID.
    * 
    * @param id the server ID.
    * @see #getId()
    */
   public void setId(String id)
   {
      m_id = id;
   }

   /** 
    * Sets the server status.
    * 
    * @param status the server status.
    * @see #getStatus()
    */
   public void setStatus(int status)
   {
      m_status = status;
   }

   
   /** 
    * Sets the server slot.
    * 
    * @param slot the server slot.
    * @see #getSlot()
    */
   public void setSlot(int slot)
   {
      m_slot = slot;
   }

   /**
    * Sets the server name.
    * 
    * @param name the server name.
    * @see #getName()
    */
   public void setName(String name)
   {
      m_name = name;
   }
   
   
   
}
