package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Engineering class to provide a report of properties file
 * differences.
 *
 * This allows both developer and translators to tell what has changed
 * and in what file.
 *
 */
public class PropertiesCompare {

    private static final String TRACE_CONTEXT             = "PropertiesCompare";

    private String  m_szNewProperties   = null;
    private String  m_szOldProperties   = null;

    // report type options
    private boolean m_bDetailedOutput   = true;

    private boolean m_bShowAdded         = true;
    private boolean m_bShowDeleted     = true;
    private boolean m_bShowDifferences  = true;

    private int m_nDifferences   = 0;


    /**
     * Create a properties compare object with sane defaults
     */
    public PropertiesCompare() {
        this("new.properties","old.properties", true, true, true, true);
    }

    /**
     * Create a properties compare object with defined new, old files and options
     * @param szNewProperties - syspath to the new properties file
     * @param szOldProperties - syspath to the old properties file
     * @param bDetailed - True means put key=value pair on the same line for listed keys, else just list the key
     * @param bShowAdded - True means show the keys that are NEW in the new properties file
     * @param bShowDeleted - True means show the keys that are REMOVED from the new properties file
     * @param bShowDifferent - True means show the keys that have DIFFERENT values in the new properties file
     */
    public PropertiesCompare(String szNewProperties, String szOldProperties, boolean bDetailed, boolean bShowAdded, boolean bShowDeleted, boolean bShowDifferent) {
        m_szNewProperties = szNewProperties;
        m_szOldProperties = szOldProperties;
        m_bDetailedOutput = bDetailed;
        m_bShowAdded = bShowAdded;
        m_bShowDeleted = bShowDeleted;
        m_bShowDifferences = bShowDifferent;
    }

    /**
     * Perform the properties compare operation
     */
    public void performCompare() {
         // next let's compare the properties
        // step 1: for each property entry in the new file, compare only, no missing key checks yet
        // step 2: for each property entry in teh old file, if the new file is missing a match
        //         show the property feature as deleted to indicate we need to think about it as a translator
        InputStream isNewProp = null;
        InputStream isOldProp = null;

        // First show the report header
        showHeader();

        Properties propNew = null;
        try {
            File fNew = new File(m_szNewProperties);
            isNewProp = new FileInputStream(fNew);

            propNew = new Properties();
            propNew.load(isNewProp);
            isNewProp.close();
        }
        catch(Exception e) {
            Trace.logError(TRACE_CONTEXT,"Unable to build New Properties for " + m_szNewProperties);
            propNew = null;
            if (isNewProp != null) {
                try { isNewProp.close(); } catch(Exception ce) { }
            }
        }

        Properties propOld = null;
        try {
            File fOld = new File(m_szOldProperties);
            isOldProp = new FileInputStream(fOld);

            propOld = new Properties();
            propOld.load(isOldProp);
            isOldProp.close();
        }
        catch(Exception e) {
            Trace.logError(TRACE_CONTEXT,"Unable to build Old Properties for " + m_szOldProperties);
            propOld = null;
            if (isOldProp != null) {
                try { isOldProp.close(); } catch(Exception ce) { }
            }
        }

        // Print a little wisdom to the user
        if (showPropertyStatus(propNew,propOld) == false) {
            // Can't generate a report because the property file dont exist
            return;
        }

        // Complare the added & different file entries
        showAddedDifferences(propNew,propOld);

        // Compare the deleted file entries
        showDeleted(propNew, propOld);

        // Final message
        if (m_nDifferences > 0) {
            System.out.println("** Differences Found=" + m_nDifferences);
        }
        else {
            System.out.println("** No Differences Found");
        }
    }

    private void showHeader() {
        System.out.println("************************************");
        System.out.println("* Comparing Properties");
        System.out.println("*   New Property File=" + m_szNewProperties);
        System.out.println("*   Old Property File=" + m_szOldProperties);
        System.out.println("*   Detailed Report=" + String.valueOf(m_bDetailedOutput));
        System.out.println("*   Show Added=" + String.valueOf(m_bShowAdded));
        System.out.println("*   Show Deleted=" + String.valueOf(m_bShowDeleted));
        System.out.println("*   Show Differences=" + String.valueOf(m_bShowDifferences));
        System.out.println("************************************");
    }

    private boolean showPropertyStatus(Properties propNew, Properties propOld) {
         System.out.println(" "); // Vertical spacer

        if (propNew != null) {
            System.out.println("** New Property File Size=" + propNew.size());
        }
        if (propOld != null) {
            System.out.println("** Old Property File Size=" + propOld.size());
        }

        if (propNew != null && propOld == null) {
            System.out.println("** Property file added. New file, previously did not exist");
        }
        else if (propNew == null && propOld != null) {
            System.out.println("** Property file removed. No longer needed.");
        }
        else if (propNew == null && propOld == null) {
            System.out.println("** Property files do not exits (old or new)");
        }

        if (propNew == null || propOld ==null) {
            return false;
        }

        return true;
    }

    private void showAddedDifferences(Properties propNew, Properties propOld) {
        Enumeration keys = propNew.keys();
        while (keys.hasMoreElements()) {
            String szKey = (String)keys.nextElement();
            String szValNew = (String)propNew.get(szKey);
            if (szValNew == null) {
                System.out.println(szKey + " Not found in new file, should be there");
                return;
            }
            String szValOld = (String)propOld.get(szKey);
            showData(szKey,szValNew,szValOld);
        }
    }

    private void showDeleted(Properties propNew, Properties propOld) {
        Enumeration deletedKeys = propOld.keys();
        while (deletedKeys.hasMoreElements()) {
            String szKey = (String)deletedKeys.nextElement();
            String szValOld = (String)propOld.get(szKey);
            if (szValOld == null) {
                System.out.println(szKey + " Not found in old file, should be there");
                return;
            }
            String szValNew = (String)propNew.get(szKey);
            if (szValNew == null) {
                showData(szKey,szValNew,szValOld);
            }
        }
    }

    private void showData(String szKey, String szValue1, String szValue2) {

        //
        // Make sure if the string contains line feeds (\n) we escape them with (\\n) so the report
        // can make sense of the report.
        //
        if (szValue1 != null) {
            szValue1 = szValue1.replaceAll("\n","\\\\n");
        }
        if (szValue2 != null) {
            szValue2 = szValue2.replaceAll("\n","\\\\n");
        }

        if (szValue1 == null) {
            // Deleted key found - Short circuit if no user interest
            m_nDifferences++;
            if (!m_bShowDeleted) {
                return;
            }

            if (m_bDetailedOutput) {
                System.out.println("** Deleted ** " + szKey + "=" + szValue2);
            }
            else {
                System.out.println("** Deleted ** " + szKey);
            }
        }
        else if (szValue2 == null) {
            // Added key found - Short circuit if no user interest
            m_nDifferences++;
            if (!m_bShowAdded) {
                return;
            }

            if (m_bDetailedOutput) {
                System.out.println("** Added ** " + szKey + "=" + szValue1);
            }
            else {
                System.out.println("** Added ** " + szKey);
            }

        }
        else if (!szValue1.equals(szValue2)) {
            // Key value has changed between new & old revisions - Short circuit if no user interest
            m_nDifferences++;
            if (!m_bShowDifferences) {
                return;
            }

            if (m_bDetailedOutput) {
                System.out.println("** Changed ** " + szKey);
                System.out.println("      New[" + szValue1 + "]");
                System.out.println("      Old[" + szValue2 + "]");
            }
            else {
                System.out.println("** Changed ** " + szKey);
            }
        }
   }

    /**
     * args[0] contains the new properties file path
     * args[1] cotains the old properties file path
     * args[2] *optional* contains the value for the detailed output flag
     * args[3] *optional* contains the value for the show added flag
     * args[4] *optional* contains the value for the show deleted flag
     * args[5] *optional* contains the value for the show difference flag
     * @param args - 0 to n arguments
     */
    public static void main(String[] args) {
        PropertiesCompare propertiesCompare = null;

        if (args != null && args.length == 6) {
            propertiesCompare = new PropertiesCompare(args[0], args[1], (new Boolean(args[2])).booleanValue(), (new Boolean(args[3])).booleanValue(), (new Boolean(args[4])).booleanValue(), (new Boolean(args[5])).booleanValue());
        }
        else if (args != null && args.length == 3) {
            propertiesCompare = new PropertiesCompare(args[0], args[1], (new Boolean(args[2])).booleanValue(),true,true,true);
        }
        else if (args != null && args.length == 2) {
            propertiesCompare = new PropertiesCompare(args[0], args[1], true,true,true,true);
        }
        else if (args != null && args.length > 0) {
            return;
        }
        else {
            propertiesCompare = new PropertiesCompare();
        }

        propertiesCompare.performCompare();
    }

}
