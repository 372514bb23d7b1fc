/*
 * Defines how a cue is triggered. Each trigger type pairs a display label with the string stored
 * in the database. The helpers map those stored strings to list positions.
 */
package org.valbero.audiocues.model;

import androidx.annotation.NonNull;

public enum TriggerType {
    ON_GO_BUTTON("Go button", Constants.ON_GO),
    WITH_PREVIOUS("With previous cue", Constants.WITH_PREVIOUS),
    AFTER_PREVIOUS("After previous cue", Constants.AFTER_PREVIOUS);

    private final String label;
    private final String dbValue;

    TriggerType(String label, String dbValue) {
        this.label = label;
        this.dbValue = dbValue;
    }

    private static class Constants {
        public static final String ON_GO = "ON_GO";
        public static final String WITH_PREVIOUS = "WITH_PREVIOUS";
        public static final String AFTER_PREVIOUS = "AFTER_PREVIOUS";
    }

    /**
     * A new array is built on every call. Its order matches the positions that
     * getPositionByDbValue returns.
     */
    public static String[] getDbValues() {
        return new String[] { Constants.ON_GO, Constants.WITH_PREVIOUS, Constants.AFTER_PREVIOUS };
    }

    /**
     * Positions match the declaration order: ON_GO is 0, WITH_PREVIOUS is 1 and AFTER_PREVIOUS is
     * 2. Any unrecognised value also maps to 0, so bad stored data shows as the Go-button trigger.
     */
    public static int getPositionByDbValue(@NonNull String dbValue) {
        switch (dbValue) {
            case Constants.WITH_PREVIOUS:
                return 1;
            case Constants.AFTER_PREVIOUS:
                return 2;
            case Constants.ON_GO:
            default:
                return 0;
        }
    }

    public String getDbValue() {
        return dbValue;
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }
}
