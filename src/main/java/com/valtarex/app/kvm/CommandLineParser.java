/*
 * Turns command-line arguments of the form name=value into controller properties. Names found in
 * CommandLineArgs, compared without case, are renamed to their AppProperties key; the name "path"
 * is split by DSPathParser and its identifiers are renamed through PathIdentifiers; any other name
 * is set exactly as given. parse first applies defaults for the ports and APCP, so arguments
 * handled afterwards can set those same keys. Arguments without an '=' are ignored.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.Controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class  CommandLineParser {

	
	/**
	 * Token and property-name pairs; the constructor copies them into m_cmdLineArgsMap with the
	 * tokens lowercased.
	 */
	static String CommandLineArgs[][] = {
			{"title", AppProperties.TITLE},
			{"user", AppProperties.USERNAME},
			{"passwd", AppProperties.PASSWD},
			{"vport", AppProperties.VPORT},
			{"kmport", AppProperties.KMPORT},
			{"version", AppProperties.AVSP_VERSION},
			{"helpurl", AppProperties.HELP_URL},
	        {"ip",  AppProperties.HOST},	        
			{"apcp",  AppProperties.USE_APCP},
			{"sslv3",  AppProperties.SSLV3},				
			{"serverkey",  AppProperties.SERVER_KEY},		
			{"rip",  AppProperties.RIP},		
			{"port",  AppProperties.PORT},		
			{"channel",  AppProperties.CHANNEL},
            {"debug",  AppProperties.DEBUG},
            {"tempunpw", AppProperties.TEMPCRED},
            {"aimpresent", AppProperties.AIMPRESENT}};
	
    // Mappings from path format identifiers to property names.
    static String PathIdentifiers[][] = {
            {"a",  AppProperties.HOST},
            {"p",  AppProperties.PORT},                            
            {"r",  AppProperties.RIP},
            {"c",  AppProperties.CHANNEL},

            {"e",  AppProperties.USE_APCP},
            
            {"s",  AppProperties.TARGET_NAME},
        };
	/**
	 * Raw maps from identifier or token to property name, both filled in the constructor.
	 */
	protected HashMap m_pathArgsMap = new HashMap();
	protected HashMap m_cmdLineArgsMap = new HashMap();

	
	public CommandLineParser() {
		
        // Convert path identifiers mappings into a hashmap
        for (int ix = 0; ix < PathIdentifiers.length; ix++)
        {
            m_pathArgsMap.put(PathIdentifiers[ix][0],  PathIdentifiers[ix][1]);
        }
        
        for (int ix = 0; ix < CommandLineArgs.length; ix++)
        {
        	addCommandLineParameter(CommandLineArgs[ix][0], CommandLineArgs[ix][1]);       		
        }
	}
	
	/**
	 * Add command line property identifier mapping.
     * @param token Command line identifier (section before the equal sign)
     * @param propertyName Attribute name
	 */
	public void addCommandLineParameter(String token, String propertyName) {
		
		// Lowercasing here matches the lowercased lookup in parse, making tokens case-insensitive;
		// adding an existing token replaces its earlier mapping.
		m_cmdLineArgsMap.put(token.toLowerCase(), propertyName);
		
	}
	
    /**
     * Parse the specified command-line arguments.
     * @param args Command-line arguments
     */
    protected void parse(String[] args, Controller controller)
    {
    	// Set Defaults
    	setDefaults(controller);
    	
        for (int i = 0; i < args.length; i++)
        {
            String[] keyVal = null;
            // Splits at the first '=', so the value may contain more: "title=a=b" gives name
            // "title" and value "a=b".
            int indx = args[i].indexOf("=");
            if (indx == -1)
            {
                // An argument with no '=' at all, such as "-debug", is skipped silently.
                continue;
            }
            else
            {
                keyVal = new String[]
                { args[i].substring(0, indx), args[i].substring(indx + 1) };
            }
            
          
            // Checked before the table lookup, so "path" is never treated as an ordinary property
            // name.
            if (keyVal[0].equalsIgnoreCase("path"))
            {
                parsePath(keyVal[1], controller);
            }           
            else {
            	String propertyName = (String) m_cmdLineArgsMap.get(keyVal[0].toLowerCase());	
            	if(propertyName != null) {
                    // Value is trimmed and then one pair of surrounding quotes is stripped: "\"My
                    // KVM\"" becomes My KVM; a lone '"' stays, since the length must exceed 1.
                    String value = keyVal[1].trim();
                    // support enclosing the value in quotes
                    if (value.length() > 1 && value.charAt(0) == '"'
                        && value.charAt(value.length() - 1) == '"')
                    {
                        value = value.substring(1, value.length() - 1);
                    }   
                    // Password and server key values are masked as "****" in the log; every other
                    // value is logged in full.
                    Log.println("Adding property: "+propertyName + " with value '"
                        + (AppProperties.PASSWD.equals(propertyName) || AppProperties.SERVER_KEY.equals(propertyName)
                            ? "****" : value) +"'");

                    controller.setProperty(propertyName, value);
            	}
            	else {
            	    // An unknown name keeps its original case and is still set, so any property
            	    // can be passed through the command line.
            	    String name =  keyVal[0];
                    String value = keyVal[1].trim();
                    // support enclosing the value in quotes
                    if (value.length() > 1 && value.charAt(0) == '"'
                        && value.charAt(value.length() - 1) == '"')
                    {
                        value = value.substring(1, value.length() - 1);
                    }                    	
                    Log.println("Adding property: "+name + " with value '" + value +"'");
                    controller.setProperty(name, value);
                    
            	}
            }               
        }
    }

    protected void parsePath(String path, Controller controller)
    {
        Log.println("Parsing DS path: "  +  path );  
        // Walks each key and value pair from the map DSPathParser returns for the path string.
        Iterator pathPairs = DSPathParser.parsePath(path).entrySet().iterator();

        while (pathPairs.hasNext())
        {
            Map.Entry pair = (Map.Entry) pathPairs.next();
            String key = (String) m_pathArgsMap.get(pair.getKey());
            // Path identifiers absent from PathIdentifiers are skipped without logging.
            if (key != null)
            {
                Log.println(" Adding property: "  +  key + "=" + pair.getValue() );
                // Path values are passed on as returned, with no trimming or quote stripping.
                controller.setProperty(key, pair.getValue());
            }
        }
    }
    
    /**
     * Called at the start of parse, before any argument, so kmport=, vport= or apcp= given on the
     * command line are set after these defaults.
     */
    protected void setDefaults(Controller controller) {
    	
    	controller.setProperty(AppProperties.KMPORT, "2068");
    	controller.setProperty(AppProperties.VPORT, "8192");
    	controller.setProperty(AppProperties.USE_APCP, "0");
    	
    }
}
