/*
 * Holds the shows table's name, its column names, the statements that create and drop it, and the
 * column list that queries select.
 */
package org.valbero.audiocues.database;

class ShowsTable {
    static final String SHOWS_TABLE_NAME = "shows";
    static final String SHOW_ID = "showId";
    // The show title must be unique.
    static final String SHOW_TITLE = "showTitle";

    static final String SHOW_DESCRIPTION = "showDescription";
    /**
     * The title column is unique and not null, so inserting a second show with an existing title
     * fails.
     */
    static final String SQL_CREATE =
            "CREATE TABLE " + SHOWS_TABLE_NAME +
                    "(" +
                    SHOW_ID + " TEXT PRIMARY KEY," +
                    SHOW_TITLE + " TEXT UNIQUE NOT NULL," +
                    SHOW_DESCRIPTION + " TEXT" +
                    ")";
    static final String SQL_DROP = "DROP TABLE IF EXISTS " + SHOWS_TABLE_NAME;
    static final String[] SHOWS_ALL_COLUMNS = {
            SHOW_ID,
            SHOW_TITLE,
            SHOW_DESCRIPTION
    };
}
