package io.nn.lpop;

/**
 * String constants. The player labels are matched against long-press menu texts and player
 * packages, so they differ from each other and from every menu label, and hold no "." (a "."
 * marks a player package).
 */
public class AppConstants {
    /** Value of the "req_name" extra that opens a plugin page of SettingsFragmentActivity. */
    public static final String REQUEST_NAME = "plugin_settings";
    // The three built-in live players.
    public static final String PLAYER_DEFAULT = "Default Player";
    /**
     * A new label must stay unique and hold no "."; DateFormats.startRecording treats any "." as
     * an external package.
     */
    public static final String PLAYER_INTERNAL = "Internal Player";
    public static final String PLAYER_ASK = "Always Ask";
    /** The built-in player for movies and episodes. */
    public static final String INTERNAL_PLAYER = "Built-in Player";
}
