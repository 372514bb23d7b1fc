/*
 * Maps each Flic button action to a display label and a stored action string from the shared
 * constants, and maps stored strings back to a constant or its list index. getByAction is the only
 * reverse lookup, and getOrdinalByString builds on it.
 */
package org.valbero.audiocues.model;

import static org.valbero.audiocues.util.ConstantsKt.ACTION_CLICK_GO;
import static org.valbero.audiocues.util.ConstantsKt.ACTION_NOTHING;
import static org.valbero.audiocues.util.ConstantsKt.ACTION_PAUSE_PLAY;
import static org.valbero.audiocues.util.ConstantsKt.ACTION_RESTART;
import static org.valbero.audiocues.util.ConstantsKt.ACTION_STOP_ALL;

import androidx.annotation.NonNull;

/**
 * The declaration order of the constants fixes the ordinals that getOrdinalByString returns.
 */
public enum FlicAction {
    GO(Labels.GO, ACTION_CLICK_GO),
    STOP_ALL(Labels.STOP_ALL, ACTION_STOP_ALL),
    PAUSE_PLAY(Labels.PAUSE_PLAY, ACTION_PAUSE_PLAY),
    RESTART(Labels.RESTART, ACTION_RESTART),
    NO_ACTION(Labels.NO_ACTION, ACTION_NOTHING);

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

    /**
     * These label strings are what toString and getLabel return, so they are the text users see.
     */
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
     * An unknown string falls through to GO rather than failing. For example, an empty or
     * unrecognised string returns GO with ordinal 0. A null argument throws NullPointerException,
     * because Java cannot switch on a null String. The case labels compile only because the
     * imported action strings are compile-time constants.
     */
    public static FlicAction getByAction(String action) {
        switch (action) {
            case ACTION_STOP_ALL:
                return STOP_ALL;
            case ACTION_PAUSE_PLAY:
                return PAUSE_PLAY;
            case ACTION_RESTART:
                return RESTART;
            case ACTION_NOTHING:
                return NO_ACTION;
            case ACTION_CLICK_GO:
            default:
                return GO;
        }
    }

    /**
     * Ordinals follow declaration order, so ACTION_RESTART gives 3. Reordering the constants
     * changes every returned index.
     */
    public static int getOrdinalByString(String actionString) {
        return getByAction(actionString).ordinal();
    }
}
