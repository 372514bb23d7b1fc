/*
 * Holds the schema for stored cues as SQL text and column-name constants. SQL_CREATE builds the
 * CREATE TABLE statement from the column constants, and SQL_DROP removes that table.
 * CUES_ALL_COLUMNS names the same 24 columns for use as a query projection.
 */
package org.valbero.audiocues.database;

/**
 * Package-private, so these constants are visible only to code in the database package.
 */
class CuesTable {
    static final String CUES_TABLE_NAME = "cues";
    static final String CUE_ID = "cueId";
    static final String CUE_INDEX = "cueIndex";
    static final String CUE_TITLE = "cueTitle";
    static final String CUE_TARGET = "cueTarget";
    static final String CUE_VOLUME = "cueVolume";
    static final String CUE_LEFT_VOLUME = "cueLeftVolume";
    static final String CUE_RIGHT_VOLUME = "cueRightVolume";
    static final String CUE_DURATION = "cueDuration";
    static final String CUE_FADE_IN_DURATION = "cueFadeInDuration";
    static final String CUE_DELAY = "cueDelay";
    static final String CUE_LOOP_TIMES = "cueLoopTimes";
    static final String CUE_STOP_TARGET = "cueStopTarget";
    static final String CUE_START_TIME = "cueStartTime";
    static final String CUE_NUMBER = "cueNumber";
    static final String CUE_SHORTCUT = "cueShortcut";
    static final String CUE_PLAY_NOW = "cuePlayNow";
    static final String CUE_NOTE = "cueNote";
    static final String CUE_STOP_TIME = "cueStopTime";
    static final String CUE_FADE_OUT_DURATION = "cueFadeOutDuration";
    static final String CUE_TYPE = "cueType";
    static final String CUE_TRIGGER_TYPE = "cueTriggerType"; // This designates a String indicating what triggers the cue.
    static final String CUE_FLIC_ADDRESS = "cueFlicAddress";
    static final String CUE_FLIC_EVENT = "cueFlicEvent";
    /**
     * Links each cue to its show; the schema makes it NOT NULL, so every inserted cue must carry a
     * show id.
     */
    static final String SHOW_ID = "showId";

    /**
     * The cueId TEXT primary key has no default, so callers supply their own ids. The NOT NULL
     * columns without a default (showId, cueType, cueTriggerType) must be set on every insert. The
     * shortcut defaults to -1 and play-now to 0, and the two flic columns are NOT NULL with
     * defaults, so inserts may omit them.
     */
    static final String SQL_CREATE = "CREATE TABLE " +
            CUES_TABLE_NAME + "(" +
            CUE_ID + " TEXT PRIMARY KEY," +
            SHOW_ID + " TEXT NOT NULL," +
            CUE_INDEX + " INTEGER," +
            CUE_TITLE + " TEXT," +
            CUE_TARGET + " TEXT," +
            CUE_NUMBER + " TEXT," +
            CUE_TYPE + " TEXT NOT NULL," +
            CUE_VOLUME + " INTEGER," +
            CUE_LEFT_VOLUME + " INTEGER," +
            CUE_RIGHT_VOLUME + " INTEGER," +
            CUE_DURATION + " REAL," +
            CUE_FADE_IN_DURATION + " REAL," +
            CUE_TRIGGER_TYPE + " TEXT NOT NULL," +
            CUE_DELAY + " REAL," +
            CUE_LOOP_TIMES + " INTEGER," +
            CUE_STOP_TARGET + " INTEGER," +
            CUE_START_TIME + " REAL," +
            CUE_SHORTCUT + " INTEGER DEFAULT -1," +
            CUE_PLAY_NOW + " INTEGER DEFAULT 0," +
            CUE_STOP_TIME + " REAL," +
            CUE_FADE_OUT_DURATION + " REAL," +
            CUE_NOTE + " TEXT," +
            CUE_FLIC_ADDRESS + " TEXT NOT NULL DEFAULT ''," +
            CUE_FLIC_EVENT + " TEXT NOT NULL DEFAULT ''" +
            ")";
    /**
     * IF EXISTS lets this run when the table is absent, for example just before SQL_CREATE to
     * rebuild it.
     */
    static final String SQL_DROP = "DROP TABLE IF EXISTS " + CUES_TABLE_NAME;
    /**
     * The order differs from SQL_CREATE: cueNumber sits at position 3, before cueTitle. Cursor
     * columns read by position from this projection must follow this order.
     */
    static final String[] CUES_ALL_COLUMNS = {
            CUE_ID,
            SHOW_ID,
            CUE_INDEX,
            CUE_NUMBER,
            CUE_TITLE,
            CUE_TARGET,
            CUE_TYPE,
            CUE_VOLUME,
            CUE_LEFT_VOLUME,
            CUE_RIGHT_VOLUME,
            CUE_DURATION,
            CUE_FADE_IN_DURATION,
            CUE_TRIGGER_TYPE,
            CUE_DELAY,
            CUE_LOOP_TIMES,
            CUE_STOP_TARGET,
            CUE_START_TIME,
            CUE_SHORTCUT,
            CUE_PLAY_NOW,
            CUE_STOP_TIME,
            CUE_FADE_OUT_DURATION,
            CUE_NOTE,
            CUE_FLIC_ADDRESS,
            CUE_FLIC_EVENT
    };
}
