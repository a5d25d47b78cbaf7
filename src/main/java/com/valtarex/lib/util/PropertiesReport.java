/*
 * Walks every file under the "new" tree of a working folder and looks for a file at the same
 * relative path under the "old" tree. Each matching pair is passed to PropertiesCompare with all
 * report options on, and a file found only under "new" is reported as a new resource. Files that
 * exist only under "old" are never visited. The constructor sets the static base directory that
 * both listFiles and main read, so it must run before the walk starts.
 */
package com.valtarex.lib.util;

import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Tool for the properties files report with
 * respect to differences between properties in the same file
 * from two different releases.
 * 
 * The utility assumed that the new release uses a specific
 * locale variant designation (i.e. French, Canada (euro)
 * is properties_fr_CA_avct
 */
public class PropertiesReport
{
    /**
     * Static and overwritten by each constructor call; main reads it only after building the
     * instance.
     */
    private static String RESOURCE_SET_DIR ="";
    private static String NEW_RES = "new";
    private static String OLD_RES = "old";

    private String[] resFileName;

    static ResourceBundle m_resourcebundle = null;
    static final String NEW_LINE =
        System.getProperty("line.separator");

    public PropertiesReport( String szResourceDir )
    {
    	// A trailing separator is guaranteed so "new" or "old" can be appended directly, e.g.
    	// "work" becomes "work/" and then "work/new".
    	if ( szResourceDir.endsWith(File.separator))
        {
    		RESOURCE_SET_DIR = szResourceDir;
    	}
        else
        {
            RESOURCE_SET_DIR = String.valueOf(szResourceDir) + File.separator;
        }
    }

    public void setResFileNames( Object ResFileName[] )
    {
        // The array is copied into a fresh String array, so an element that is not a String makes
        // arraycopy throw ArrayStoreException.
        this.resFileName = new String[ResFileName.length];
        System.arraycopy(ResFileName, 0, this.resFileName, 0, this.resFileName.length);
    }

    public String[] getResFileNames()
    {
        return this.resFileName;
    }

    private void generateReport(String szNewFileName, String szOldFileName)
    {
    	PropertiesCompare propertiesCompare = null;
    	
    	propertiesCompare = new PropertiesCompare(szNewFileName, szOldFileName, true,true,true,true);
        propertiesCompare.performCompare();
		System.out.println(NEW_LINE+NEW_LINE);

    }

    private void listFiles(String dir, String relPath)
    {
    	String szPath = dir+relPath;
        File oDir = new File(szPath);
        // For a path that is not a directory, listFiles returns null, and the check below then
        // ends the JVM with status -1.
        File aoFile[] = oDir.listFiles();
        
        if(!oDir.isDirectory())
        {
        	System.out.println("The specified path: "+szPath+" does not exist or is not a directory!");
        	System.out.println("The application will exit with " + "ERROR: -1.");
        	System.exit(-1);
        }
        if (aoFile != null)
        {
            int nFiles = aoFile.length;
            for(int nIndex = 0; nIndex < nFiles; nIndex++)
            {
                File oFile = aoFile[nIndex];
                // Subdirectories are not compared; they recurse with the relative path extended by
                // the separator and their name.
                if(oFile.isFile())
                {
                    // With relPath "/fr" and file "a.properties", the pair is
                    // "work/new/fr/a.properties" and "work/old/fr/a.properties".
                    String szFullNewPath = RESOURCE_SET_DIR+PropertiesReport.NEW_RES+relPath
                            +File.separator+oFile.getName();
                    String szFullOldPath = RESOURCE_SET_DIR+PropertiesReport.OLD_RES+relPath
                    +File.separator+oFile.getName();
            		File  oldfile = new File(szFullOldPath);
                	if (oldfile.exists())
                	{
                        generateReport(szFullNewPath,szFullOldPath);
                	}
                	else
                	{
                        System.out.println("File: " + oFile.getName() + " is a new resource ");
                	}
                }
                else if (oFile.isDirectory())
                	this.listFiles( dir, relPath+File.separator+oFile.getName());
            }
        }
    }

    /**
     *
     * args[0] contains the working folder
     *
     **/
    public static void main(String args[])
    {
    	if ((args != null) && (args.length ==1))
    	{
    		System.out.println( "************************************");
    		System.out.println( "* Generating Resource Set Report");
    		Date d = new Date();
    		
    		System.out.println( "* "+ d.toString());
    		System.out.println( "************************************"+NEW_LINE);
            PropertiesReport objPropertiesReport = new PropertiesReport(args[0]);
            // The walk starts at the root of the "new" tree with an empty relative path.
            objPropertiesReport.listFiles(RESOURCE_SET_DIR+PropertiesReport.NEW_RES,"");
    	}
    	else
    	{
    		System.out.println(NEW_LINE+"Please specify the working folder as the first argument."+NEW_LINE);
    	}
    }
}
