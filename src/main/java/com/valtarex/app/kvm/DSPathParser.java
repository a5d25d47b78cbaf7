package com.valtarex.app.kvm;

import java.util.LinkedHashMap;

/**
 * Splits a DS path such as "a:10.0.0.1,p:2068,s:Server" into its id:value pairs. CommandLineParser
 * turns them into properties; the virtual media launch, which is passed the same path, reads them
 * as well.
 */
public class DSPathParser {

    /**
     * @return the values by path id, in path order; a repeated id keeps its last value
     */
    public static LinkedHashMap parsePath(String path)
    {
        LinkedHashMap pathPairs = new LinkedHashMap();
        String params[] = path.split("[, ]");

        for (int ix = 0; ix < params.length; ix++)
        {
            String pairs[] = params[ix].split(":");
            // A piece with no colon, with more than one colon, or with an empty value is ignored,
            // since "a:" splits to one element.
            if (pairs.length == 2)
            {
                pathPairs.put(pairs[0], pairs[1]);
            }
        }
        return pathPairs;
    }
}
