package com.valtarex.app.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Starts an external web browser on a URL.
 */
public class LaunchBrowser
{
    /**
     * Runs browserPath with the arguments of argsTemplate (split at white space), where each
     * "$url" is replaced by url. For example "firefox", "-new-window $url" and
     * "http://host/help" run: firefox -new-window http://host/help
     * 
     * @throws Exception if the browser can't be started
     */
    public static void showUrl(String browserPath, String argsTemplate, String url) throws Exception
    {
        ArrayList command = new ArrayList();
        command.add(browserPath);
        StringTokenizer args = new StringTokenizer(argsTemplate);
        while (args.hasMoreTokens())
        {
            command.add(args.nextToken().replace("$url", url));
        }
        Runtime.getRuntime().exec((String[]) command.toArray(new String[command.size()]));
    }
}
