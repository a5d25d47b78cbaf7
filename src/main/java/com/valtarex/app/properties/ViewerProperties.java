/*
 * Holds the string keys for viewer settings such as fullscreen, activation key, keyboard
 * passthrough, video bandwidth throttle, and the browser path and arguments.
 */
package com.valtarex.app.properties;

public interface ViewerProperties {
    public static final String PROP_FULLSCREEN = "FULLSCREEN";
    public static final String PROP_ACTIVATION_KEY = "ACTIVATION_KEY";
    public static final String PROP_KEYBOARD_PASSTHROUGH = "PASSTHROUGH";
    public static final String PROP_VIDEO_BANDWIDTH_THROTTLE = "BandwidthThrottle";
    public static final String PROP_BROWSER_PATH = "BrowserPath";
    public static final String PROP_BROWSER_ARGS = "BrowserArgs";
}
