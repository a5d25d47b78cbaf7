package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.text.MessageFormat;

/**
 * Class to hold and parse information from a DataStation path string
 */
public class DSPath
{
   private String ipAddress = "";
   int portNumber = 0;
   private String ripId = "";
   private int cascadeChannel = 0;
   private String deviceID = "";
   private String serverName = "";
   String userName = "";
   String password = "";
   private int loginTimeOut = 30;  
   private int tcpPortNumber = 0;
   static final ResourceManager resources = ResourceManager.getManager(zkmToString(""));
   
   /**
    * Construct a DSPath object from a path string made of options
    * followed by their arguments.
    *
    * @param pathStr The data station path
    *
    * @throws ExceptionRequestFailed If the passed string does not appear to
    * be valid.
    */
   public DSPath(String pathStr) throws ExceptionRequestFailed
   { 
      int i = 0;
      boolean useTcpPort = false;

      i = pathStr.indexOf(zkmToString(""));
      
      if (i < 0) {
         throw new ExceptionRequestFailed(zkmToString(""));
      }

      ipAddress =  getStringParam(pathStr.substring(i+2));
      
      i = pathStr.indexOf(zkmToString(""));
      
      if (i >= 0)
      {
         try {
            portNumber = getIntParam(pathStr.substring(i+2));
            useTcpPort = OptionsFile.getBoolean(zkmToString(""), false);
            // assume the supplied port is really a TCP port and set the port number to zero
            if (useTcpPort == true) {
               tcpPortNumber = portNumber;
               portNumber = 0;
            }
         }
         catch (NumberFormatException e)
         {
            throw new ExceptionRequestFailed(zkmToString(""));
         }
      }

      i = pathStr.indexOf(zkmToString(""));

      if (i >= 0) {
         userName =  getStringParam(pathStr.substring(i+2));
      }
      else if (OptionsFile.getBoolean(zkmToString(""), false) == true) {
         throw new ExceptionRequestFailed(zkmToString(""));
      }

      i = pathStr.indexOf(zkmToString(""));

      if (i >= 0) {
         password =  getStringParam(pathStr.substring(i+2));
      }
      else if (OptionsFile.getBoolean(zkmToString(""), false) == true) {
         throw new ExceptionRequestFailed(zkmToString(""));
      }

      i = pathStr.indexOf(zkmToString(""));

      if (i >= 0)      
      {
         ripId =  getStringParam(pathStr.substring(i+2));

         if (ripId.length() > 13) {
            throw new ExceptionRequestFailed(zkmToString(""));
         }
      }

      if (portNumber != 0)
      {
         if (ripId.length() > 0) {
            throw new ExceptionRequestFailed(zkmToString(""));
         }
      }

      if ((portNumber == 0) && (ripId.length() == 0)) {
         throw new ExceptionRequestFailed(zkmToString(""));
      }
      
      i = pathStr.indexOf(zkmToString(""));
      
      if (i >= 0)
      {
         try {
            cascadeChannel = getIntParam(pathStr.substring(i+2));
         }
         catch (NumberFormatException e)
         {
            throw new ExceptionRequestFailed(zkmToString(""));
         }
      }
      
      i = pathStr.indexOf(zkmToString(""));
      
      if (i >= 0) {
         deviceID =  getStringParam(pathStr.substring(i+2));
      }

      i = pathStr.indexOf(zkmToString(""));
      
      if (i >= 0)
      {
         serverName = pathStr.substring(i+2);
         if (serverName.length() > 0) {
            char c = serverName.charAt(0);
            
            if (c == '\"')
            {
               serverName = serverName.substring(1);
               i = serverName.lastIndexOf('\"');

               if (i >= 0) {
                  serverName = serverName.substring(0, i);
               }
            }
         }
      }

      
      i = pathStr.indexOf(zkmToString(""));
      
      if (i < 0) {
         return;
      }

      String loginTimeOutStr = getStringParam(pathStr.substring(i+2));
      
      try {
         loginTimeOut = Integer.valueOf(loginTimeOutStr).intValue(); 
      }
      catch (Exception e) {
      }
   }

   /**
    * Dedicated class constructor
    *
    * @param ipAdress Target IP
    * @param deviceId Target deviceID
    * @param serverName Target server name.
    * 
    */
   public DSPath(String ipAdress, String deviceId, String serverName)
   { 
      Trace.logInfo(zkmToString(""), zkmToString("")+ipAdress+zkmToString("")+deviceId+zkmToString("")+serverName);

      this.ipAddress = ipAdress;
      this.deviceID = deviceId;
      this.serverName = serverName;
   }

   /**
    * Retrieve the ip address.
    */
   public final String getIPAddress() {
      return ipAddress;
   }
   
   /**
    * Retrieve the port number.
    */
   public final int getPortNumber() {
      return portNumber;
   }
   
   /**
    * Retrieve the rip id.
    */
   public final String getRIPId() {
      return ripId;
   }

   /**
    * Retrieve the cascade channel.
    */
   public final int getCascadeChannel() {
      return cascadeChannel;
   }
   
   /**
    * Retrieve the device id.
    */
   public final String getDeviceID() {
      return deviceID;
   }
   
   /**
    * Retrieve the servername.
    */
   public final String getServerName() {
      return getDisplayName();
   }
   
   /**
    * Retrieve the User name.
    */
   public final String getUserName() {
      return userName;
   }
   
   /**
    * Retrieve the Password.
    */
   public final String getPassword() {
      return password;
   }
   
   /**
    * Retrieve the Login Timeout.
    */
   public final int getLoginTimeOut() {
      return loginTimeOut;
   }

   /**
    * Retrieve the TCP port number, if any.
    */
   public final int getTcpPortNumber() {
      return tcpPortNumber;
   }
   
   /**
    * Returns the string parameter from a string.  The parameter ends at
    * the first separator found, or at the end of the string.
    *
    * @param s The string that contains the parameter.
    *
    * @return The single parameter.
    */
   private String getStringParam(String s) {
      
      int q = s.indexOf("");
      int p = s.indexOf(" ");
      int end;
      
      if ( (q < 0) || (p < 0) ){
         if (q >= 0) {
            end = q;
         }
         else if (p >= 0) {
            end = p;
         }
         else {
            end = s.length();
         }            
      }
      else {
         end = (q < p) ? q : p;
      }

      return s.substring(0, end);      
   }

   /**
    * Returns the int parameter from a string.  The parameter ends at
    * the first separator found, or at the end of the string.
    *
    * @param s The string that contains the parameter.
    *
    * @return The single parameter.
    */
   private int getIntParam(String s)  throws NumberFormatException {
      
      int end;

      int q = s.indexOf("");
      int p = s.indexOf(" ");
      
      if ( (q < 0) || (p < 0) ){
         if (q >= 0) {
            end = q;
         }
         else if (p >= 0) {
            end = p;
         }
         else {
            end = s.length();
         }            
      }
      else {
         end = (q < p) ? q : p;
      }

      return (new Integer(s.substring(0, end))).intValue();
   }

   /** 
    * Generate a display name based on the given parameters.
    * 
    * @return The display name
    */
   public String getDisplayName()
   {
      String name = serverName;
      
      // first check if there is no server name
      if (name.length() == 0)
      {
         if (ripId.length() > 0)
         {
            // this is a cascade port
            if (cascadeChannel > 0)
            {
               String vals[] = new String[]{ripId, Integer.toString(cascadeChannel)};
               name = MessageFormat.format(resources.getString(zkmToString("")), (Object[])vals);
            }
            else {
               name = ripId;
            }
         }
         else if (portNumber <= 0)    // if it doesn't have the server name nor the rip id, it might be an anlogue device
         {
            name = resources.getString(zkmToString(""));
         }
         else
         {
            if (cascadeChannel > 0)
            {
               String vals[] = new String[]{Integer.toString(portNumber), Integer.toString(cascadeChannel)};
               name = MessageFormat.format(resources.getString(zkmToString("")), (Object[])vals);
            }
            else {
               name = Integer.toString(portNumber);
            }
         }
      }
      
      return name;
   }
   /**
    * Get the string representation of this object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer(1024);
      buf.append(serverName).append("");
      buf.append(ipAddress).append("");
      buf.append(deviceID).append("");
      buf.append(ripId).append("");
      buf.append(Integer.toString(portNumber)).append("");
      buf.append(Integer.toString(cascadeChannel));
      return buf.toString();
   }
   
   /**
    * Compare with another DSPath
    */
   public boolean areEqual(DSPath path)
   {
      boolean equal = ((ipAddress.equalsIgnoreCase(path.ipAddress) == true) &&
                                          (ripId.equalsIgnoreCase(path.ripId) == true) &&
                                          (portNumber == path.portNumber) &&
                                          (cascadeChannel == path.cascadeChannel));
      return equal;
   }

   /**
    * Decodes an encoded string constant.
    */
   private static String zkmToString(String s)
   {
      char[] chars = s.toCharArray();
      int length = chars.length;
      for (int i = 0; i < length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 31;
               break;
            case 1:
               key = 41;
               break;
            case 2:
               key = 46;
               break;
            case 3:
               key = 84;
               break;
            default:
               key = 17;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars);
   }
}
