package org.valbero.audiocues.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import org.valbero.audiocues.R;

/**
 * Creates and migrates the shows and cues tables. Every upgrade path targets version 7 only.
 */
class QzDatabaseHelper extends SQLiteOpenHelper {
    // ======================================================================
    // Static Fields
    // ======================================================================
    private static final String DATABASE_NAME = "audioqz";

    // If you change the database schema, you must increment the database
    // version.
    private static final int DATABASE_VERSION = 7;

    // ======================================================================
    // Fields
    // ======================================================================
    private final Context mContext;

    // ======================================================================
    // Constructors
    // ======================================================================

    QzDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // ======================================================================
    // Methods from SQLiteOpenHelper
    // ======================================================================

    /**
     * This method is called from getReadableDatabase() or
     * getWritableDatabase() if necessary.
     *
     * @param db The object representing the database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ShowsTable.SQL_CREATE);
        // No foreign key links cues to shows. cueType and cueTriggerType are NOT NULL with no
        // default, so every insert must supply them.
        db.execSQL(CuesTable.SQL_CREATE);
    }

    /**
     * This method is called from getReadableDatabase() or
     * getWritableDatabase() when/if the database version has changed.
     *
     * @param db         The object representing the database.
     * @param oldVersion The old database version number.
     * @param newVersion The new database version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set by any incremental step. When it is false, the upgrade falls back to dropping all
        // data.
        boolean planBWorked = false;

        // The steps are cumulative. From version 3, for example, the 3, 4, 5 and 6 blocks run in
        // order, adding six columns.
        if (oldVersion == 1 && newVersion == 7) {
            // Add the start time column.
            db.execSQL("ALTER TABLE cues ADD COLUMN cueStartTime REAL;");
            planBWorked = true;
        }

        if (oldVersion <= 2 && newVersion == 7) {
            // Add the cue shortcut column.
            db.execSQL("ALTER TABLE cues ADD COLUMN cueShortcut INTEGER " +
                    "DEFAULT -1;");
            planBWorked = true;
        }

        if (oldVersion <= 3 && newVersion == 7) {
            // Add the fade-in duration column.
            db.execSQL("ALTER TABLE cues ADD COLUMN cueFadeInDuration REAL " +
                    "DEFAULT 0;");
            planBWorked = true;
        }

        if (oldVersion <= 4 && newVersion == 7) {
            // Add the *playNow* column.
            db.execSQL("ALTER TABLE cues ADD COLUMN cuePlayNow INTEGER " +
                    "DEFAULT 0;");
            planBWorked = true;
        }

        if (oldVersion <= 5 && newVersion == 7) {
            // Add the *stop time*, *fade-out duration* and *notes* columns.
            db.execSQL("ALTER TABLE cues ADD COLUMN cueStopTime REAL " +
                    "DEFAULT 0;");
            db.execSQL("ALTER TABLE cues ADD COLUMN cueFadeOutDuration REAL " +
                    "DEFAULT 0;");
            db.execSQL("ALTER TABLE cues ADD COLUMN cueNote TEXT DEFAULT '';");
            planBWorked = true;
        }

        if (oldVersion <= 6 && newVersion == 7) {
            // Add the *flic address* and *flic event* columns.
            db.execSQL("ALTER TABLE cues ADD COLUMN cueFlicAddress TEXT " +
                    "DEFAULT '';");
            db.execSQL("ALTER TABLE cues ADD COLUMN cueFlicEvent TEXT " +
                    "DEFAULT '';");
            planBWorked = true;
        }
        // Returning here keeps the drop below from wiping the data the steps just migrated.
        if (planBWorked) {
            Toast.makeText(mContext, R.string.database_upgraded, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Drop all tables and re-create.
        db.execSQL(ShowsTable.SQL_DROP);
        // Reached for any newVersion other than 7. Raising DATABASE_VERSION without adding
        // matching steps deletes every show and cue.
        db.execSQL(CuesTable.SQL_DROP);
        onCreate(db);
    }
}
