package io.nn.lpop;

import com.skull.island.stubs.CastDevice;

/** Cast state, the plugin packages and small shared UI state. */
public class CastManager {
    /** The connected cast device; null when nothing is connected. */
    public static CastDevice castSession;
    /** The recording plugin. */
    public static final String PLUGIN_PACKAGE = "com.skull.island.recplugin";
    /** The MX time-shift plugin. */
    public static final String PLUGIN_PACKAGE_ALT = "com.skull.island.mxplugin";
    /**
     * Static, so it is shared by every screen and lost when the process ends.
     */
    public static int selectedIndex = -1;
    /** Sort code of the sort dialog: 1 default, 2 latest, 3 A-Z, 4 Z-A. */
    public static int sortType = 1;
}
