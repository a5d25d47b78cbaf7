/*
 * Loads and saves a small table of user settings through java.util.prefs, in the per-user node for
 * this class's package. The constructor stores the controller and loads at once: each stored
 * string, or the table default when absent, is converted by its declared type and set either on
 * the controller or on its KVM session, chosen by the row's scope. save() reads current values
 * back from the same places by the same scope and writes them as strings. The string constants are
 * the property names that CommandLineParser maps arguments to.
 */
package com.valtarex.app.kvm;

import com.valtarex.kvm.properties.KVMProperties;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AppProperties {

    public static final String USERNAME     = "USERNAME";
    public static final String PASSWD       = "PASSWORD";
    public static final String HOST         = "HOST";
    public static final String CHANNEL      = "CHANNEL";
    public static final String TARGET_NAME  = "TARGET_NAME";
    public static final String TITLE        = "TITLE";
    public static final String VPORT        = "VPORT";
    public static final String KMPORT       = "KMPORT";
    public static final String HELP_URL     = "HELP_URL";
    public static final String USE_APCP     = "USE_APCP";
    public static final String AVSP_VERSION = "AVSP_VERSION";
    public static final String SSLV3        = "SSLV3";    
	public static final String RIP          = "RIP";
	public static final String PORT         = "PORT";
	public static final String SERVER_KEY   = "SERVER_KEY";
	public static final String DEBUG        = "DEBUG";
	public static final String TEMPCRED     = "TEMPCRED";
	public static final String AIMPRESENT   = "AIMPRESENT";
	
	public static final String SHARED_SESSION = "SHARED_SESSION";
	
	// Some persistant properties: name, default value, type, scope
    public static final String PersistantProperties[][] = {
                                  {"mouse_accel",      KVMProperties.PROP_MOUSE_ACCEL_NONE.toString(), "string",  "app"}, 
                                  {"FULLSCREEN",       "false", "boolean", "app"},
                                  {"PASSTHROUGH",      "false", "boolean", "app"},
                                  {"BandwidthThrottle", "0", "int", "kvm"},
                                  {"BrowserPath",       "firefox",  "string", "app"}, 
                                  {"BrowserArgs",       "$url",  "string", "app"}, 
                                  {"singleCursorTerminationKey", "69", "int", "kvm"}, 
                                  };
   
  
    /**
     * Receives every loaded value; set before initialize runs, which the constructor's order
     * guarantees.
     */
    protected DefaultViewerMainController m_mainController;


    /**
     * Loading happens here, so the controller's KVM session must already be reachable; if
     * getKVMSession fails, the resulting exception is caught per row and only the "kvm" rows are
     * logged as errors.
     */
    public AppProperties(DefaultViewerMainController mainController) {
        m_mainController = mainController;
        initialize();
    }

    public void kvmSessionSet() {
    }

    
    void initialize() {
 
    	Log.println(" Loading application properties:");
    	Preferences prefs = Preferences.userNodeForPackage(AppProperties.class);

		for(int i=0;i<PersistantProperties.length;i++){
			String key = PersistantProperties[i][0];
			String defVal = PersistantProperties[i][1];
			String type = PersistantProperties[i][2];
			String scope = PersistantProperties[i][3];
			
			// Returns the table default when the key has never been stored, e.g. BandwidthThrottle
			// yields "0" on first run.
			Object val = prefs.get(key, defVal);

			try {
   			    // Logs the raw value before conversion.
   			    Log.println("            " +  key + "=" +  val); 

			    if (type.equalsIgnoreCase("int")) {
			            // A non-numeric stored value throws NumberFormatException, caught below,
			            // so that row is logged and not set while the loop goes on to the next
			            // row.
			            val = Integer.valueOf(val.toString().trim());
			    }
			    else if (type.equalsIgnoreCase("boolean")) {
			            // Boolean.valueOf never throws; any text other than "true", case ignored,
			            // becomes false.
			            val = Boolean.valueOf(val.toString().trim());
			    }
			    
			    // Set the property, where to set depends on the scope
			    if(scope.equalsIgnoreCase("app"))
			    	m_mainController.setProperty(key, val);
			    else if(scope.equalsIgnoreCase("kvm"))
			    	m_mainController.getKVMSession().setProperty(key, val);			    	
			    
			} catch (Exception error) {
			     Log.println(" Error loading property name=" + PersistantProperties[i][0] +
			          ", value=" +  val  +  
	                  ", type=" +  PersistantProperties[i][2]  +  
	                  ", message=" +  error.getMessage());	
			}
		}
    }

    /**
     * Writes every table entry back as a string, taking each value from the controller (from the
     * session for the "kvm" scope), then flushes.
     */
    void save() {
		Log.println(" Saving application properties:");
		
		Preferences prefs = Preferences.userNodeForPackage(AppProperties.class);
		
		for(int i=0;i<PersistantProperties.length;i++){
			
			Object val = PersistantProperties[i][3].equalsIgnoreCase("kvm")
				? m_mainController.getKVMSession().getProperty(PersistantProperties[i][0])
				: m_mainController.getProperty(PersistantProperties[i][0]); 
			// A missing value is stored as an empty string; on the next load an "int" row then
			// fails to parse and is skipped, and a "boolean" row becomes false.
			String strVal = val != null ? val.toString() : ""; 
			prefs.put(PersistantProperties[i][0], strVal);
   			Log.println("            " +  PersistantProperties[i][0] + "=" + val); 			

		}

		try {
			// Pushes the writes to the backing store; a failure is only printed, so callers of
			// save never learn of it.
			prefs.sync();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}

	}
}
