package org.valbero.audiocues.model;

import androidx.annotation.NonNull;

/**
 * Each constant pairs a display label with the action string stored for a button. getByAction maps
 * the stored string back to the constant.
 */
public enum FlicAction {
    GO(Labels.GO, "notify_click_go"),
    STOP_ALL(Labels.STOP_ALL, "notify_stop_all"),
    PAUSE_PLAY(Labels.PAUSE_PLAY, "notify_pause_play"),
    RESTART(Labels.RESTART, "notify_restart"),
    NO_ACTION(Labels.NO_ACTION, "notify_nothing");

    private final String label;
    private final String actionString;

    FlicAction(String label, String actionString) {
        this.label = label;
        this.actionString = actionString;
    }

    public String getActionString() {
        return actionString;
    }

    public String getLabel() {
        return label;
    }

    private static class Labels {
        public static final String GO = "GO";
        public static final String STOP_ALL = "STOP ALL";
        public static final String PAUSE_PLAY = "PAUSE/PLAY";
        public static final String RESTART = "RESTART";
        public static final String NO_ACTION = "Do nothing";
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }

    /**
     * Unknown strings, including stale stored values, fall back to GO instead of failing. A null
     * action throws NullPointerException from the string switch.
     */
    public static FlicAction getByAction(String action) {
        switch (action) {
            case "notify_stop_all":
                return STOP_ALL;
            case "notify_pause_play":
                return PAUSE_PLAY;
            case "notify_restart":
                return RESTART;
            case "notify_nothing":
                return NO_ACTION;
            case "notify_click_go":
            default:
                return GO;
        }
    }

    /**
     * Ordinals follow declaration order, so "notify_restart" gives 3. Reordering the constants
     * changes every returned index.
     */
    public static int getOrdinalByString(String actionString) {
        return getByAction(actionString).ordinal();
    }
}
