/*
 * Holds constants shared across the app: the logging tag, the free-edition limits on cues and
 * shows, show mode names, and keys for passing file download data, parameters and alert text
 * between components. It also holds the notification action strings. BackupActivity reads
 * SHOW_TITLE_KEY from its extras to name a saved backup file.
 */
package org.valbero.audiocues.util;

public class Constants {

    /**
     * Application logging tag
     */
    public static final String LOG_TAG = "CueLogging";

    /**
     * Only the values live here; the checks against them happen wherever these constants are read.
     */
    public static final int MAX_CUES_FREE_EDITION = 10;
    public static final int MAX_SHOWS_FREE_EDITION = 2;

    /**
     * Show modes
     */
    public static final String SHOW_MODE_UNLOCKED = "org.valbero.audiocues.mode.unlocked";
    /**
     * The mode strings, like the notification actions below, carry the app's package name as a
     * prefix.
     */
    public static final String SHOW_MODE_LOCKED = "org.valbero.audiocues.mode.locked";
    public static final String SHOW_MODE_RUN = "org.valbero.audiocues.mode.run";


    /**
     * Keys for passing file download data
     */
    public static final String FILE_DOWNLOAD_INFO = "file_download_info";
    public static final String FILE_NAMES_KEY = "file_names_key";
    public static final String FILE_NAME_KEY = "file_name_key";
    public static final String FILE_SIZE_KEY = "file_size_key";


    /**
     * Parameter keys
     */
    public static final String SHOW_TITLE_KEY = "show_title_key";
    public static final String NEW_SHOW_TITLE_KEY = "new_show_title_key";
    public static final String CUE_TITLE_KEY = "cue_title_key";
    public static final String DISPLAY_ALERT_DIALOG = "display_alert_dialog";
    public static final String ALERT_TITLE_KEY = "alert_title_key";
    public static final String ALERT_MESSAGE_KEY = "alert_message_key";


    /**
     * These notification action names for play, pause, stop all and text updates are plain
     * strings; nothing in this class ties them to a handler.
     */
    public static final String NOTIFICATION_PLAY = "org.valbero.audiocues.notification_play";
    public static final String NOTIFICATION_PAUSE = "org.valbero.audiocues.notification_pause";
    public static final String NOTIFICATION_STOP_ALL = "org.valbero.audiocues.notification_stop_all";
    public static final String NOTIFICATION_UPDATE_TEXT = "org.valbero.audiocues.notification_update_text";
}
