package org.valbero.audiocues.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.valbero.audiocues.model.Cue;
import org.valbero.audiocues.model.Show;

/**
 * Wraps one writable database opened in the constructor. Query methods swallow exceptions and
 * return empty, partial or null results, while the count and write methods let exceptions
 * propagate.
 */
@SuppressWarnings("unused")
public class QzDataSource {

    // ======================================================================
    // Fields
    // ======================================================================
    private final SQLiteOpenHelper helper;
    /**
     * Replaced by open(); after close() it must be reopened before any other method is called.
     */
    private SQLiteDatabase db;

    // ======================================================================
    // Constructors
    // ======================================================================

    /**
     * Constructor
     *
     * @param context The context from which to create the database.
     */
    public QzDataSource(Context context) {
        helper = new QzDatabaseHelper(context);
        // Opening here can run QzDatabaseHelper.onCreate or onUpgrade on the calling thread.
        db = helper.getWritableDatabase();
    }

    // ======================================================================
    // Methods
    // ======================================================================

    /**
     * Get a cue object from the given cursor.
     *
     * @param cursor The cursor currently pointing at a cue row.
     * @return The cue object.
     */
    private Cue getCueFromCursor(Cursor cursor) {
        // Every column read here must be in the projection the caller queried. Otherwise
        // getColumnIndex gives -1, the read throws, and the caller's catch silently ends the list
        // early.
        Cue thisCue = new Cue();
        thisCue.setCueId(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_ID)));
        thisCue.setShowId(cursor.getString(cursor.getColumnIndex(CuesTable.SHOW_ID)));
        thisCue.setCueIndex(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_INDEX)));
        thisCue.setCueNumber(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_NUMBER)));
        thisCue.setTitle(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_TITLE)));
        thisCue.setTarget(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_TARGET)));
        thisCue.setType(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_TYPE)));
        thisCue.setMasterVolume(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_VOLUME)));
        thisCue.setLeftVolume(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_LEFT_VOLUME)));
        thisCue.setRightVolume(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_RIGHT_VOLUME)));
        thisCue.setDuration(cursor.getFloat(cursor.getColumnIndex(CuesTable.CUE_DURATION)));
        thisCue.setFadeInDuration(cursor.getFloat(cursor.getColumnIndex(CuesTable.CUE_FADE_IN_DURATION)));
        thisCue.setTriggerType(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_TRIGGER_TYPE)));
        thisCue.setDelay(cursor.getFloat(cursor.getColumnIndex(CuesTable.CUE_DELAY)));
        thisCue.setLoopTimes(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_LOOP_TIMES)));
        thisCue.setStopTarget(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_STOP_TARGET)));
        thisCue.setStartTime(cursor.getFloat(cursor.getColumnIndex(CuesTable.CUE_START_TIME)));
        thisCue.setShortcut(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_SHORTCUT)));
        thisCue.setPlayNow(cursor.getInt(cursor.getColumnIndex(CuesTable.CUE_PLAY_NOW)));
        thisCue.setStopTime(cursor.getFloat(cursor.getColumnIndex(CuesTable.CUE_STOP_TIME)));
        thisCue.setFadeOutDuration(cursor.getFloat(cursor.getColumnIndex(CuesTable.CUE_FADE_OUT_DURATION)));
        thisCue.setCueNote(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_NOTE)));
        thisCue.setFlicAddress(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_FLIC_ADDRESS)));
        thisCue.setFlicEvent(cursor.getString(cursor.getColumnIndex(CuesTable.CUE_FLIC_EVENT)));
        return thisCue;
    }

    /**
     * Get a show object from the given cursor.
     *
     * @param cursor The cursor currently pointing at a show row.
     * @return The show object.
     */
    private Show getShowFromCursor(Cursor cursor) {
        Show thisShow = new Show();
        thisShow.setShowId(cursor.getString(cursor.getColumnIndex(ShowsTable.SHOW_ID)));
        thisShow.setShowTitle(cursor.getString(cursor.getColumnIndex(ShowsTable.SHOW_TITLE)));
        thisShow.setDescription(cursor.getString(cursor.getColumnIndex(ShowsTable.SHOW_DESCRIPTION)));
        return thisShow;
    }

    /**
     * Clears all the flic actions for cues matching a flic address.
     *
     * @param flicAddress The flic address to match.
     */
    public void clearFlicActions(String flicAddress) {
        // Empty strings rather than null, because onCreate declares both flic columns NOT NULL.
        ContentValues values = new ContentValues();
        values.put(CuesTable.CUE_FLIC_ADDRESS, "");
        values.put(CuesTable.CUE_FLIC_EVENT, "");
        String[] whereArgs = new String[]{flicAddress};
        // Every cue with that address is cleared, across all shows.
        db.update(CuesTable.CUES_TABLE_NAME, values,
                CuesTable.CUE_FLIC_ADDRESS + "=?", whereArgs);
    }

    /**
     * Close the database.
     */
    public void close() {
        helper.close();
    }

    /**
     * Create a cue in the database, generating an ID if the cue has none.
     *
     * @param cue A cue to create.
     */
    public void createCue(Cue cue) {
        ContentValues values = new ContentValues();
        // A generated ID is written only to the row, never back into the cue object, so the caller
        // cannot learn it from the cue.
        if (TextUtils.isEmpty(cue.getCueId()))
            values.put(CuesTable.CUE_ID, UUID.randomUUID().toString());
        else
            values.put(CuesTable.CUE_ID, cue.getCueId());
        values.put(CuesTable.SHOW_ID, cue.getShowId());
        values.put(CuesTable.CUE_INDEX, cue.getCueIndex());
        values.put(CuesTable.CUE_TITLE, cue.getTitle());
        values.put(CuesTable.CUE_TARGET, cue.getTarget());
        values.put(CuesTable.CUE_NUMBER, cue.getCueNumber());
        values.put(CuesTable.CUE_TYPE, cue.getType());
        values.put(CuesTable.CUE_VOLUME, cue.getMasterVolume());
        values.put(CuesTable.CUE_LEFT_VOLUME, cue.getLeftVolume());
        values.put(CuesTable.CUE_RIGHT_VOLUME, cue.getRightVolume());
        values.put(CuesTable.CUE_DURATION, cue.getDuration());
        values.put(CuesTable.CUE_FADE_IN_DURATION, cue.getFadeInDuration());
        values.put(CuesTable.CUE_START_TIME, cue.getStartTime());
        values.put(CuesTable.CUE_TRIGGER_TYPE, cue.getTriggerType());
        values.put(CuesTable.CUE_DELAY, cue.getDelay());
        values.put(CuesTable.CUE_LOOP_TIMES, cue.getLoopTimes());
        values.put(CuesTable.CUE_STOP_TARGET, cue.getStopTarget());
        values.put(CuesTable.CUE_SHORTCUT, cue.getShortcut());
        values.put(CuesTable.CUE_PLAY_NOW, cue.getPlayNow());
        values.put(CuesTable.CUE_STOP_TIME, cue.getStopTime());
        values.put(CuesTable.CUE_FADE_OUT_DURATION, cue.getFadeOutDuration());
        values.put(CuesTable.CUE_NOTE, cue.getCueNote());
        values.put(CuesTable.CUE_FLIC_ADDRESS, cue.getFlicAddress());
        values.put(CuesTable.CUE_FLIC_EVENT, cue.getFlicEvent());
        // insert returns -1 instead of throwing when a constraint fails, such as a duplicate cueId
        // or a null cueType or cueTriggerType. That result is discarded, so such a cue is silently
        // not stored.
        db.insert(CuesTable.CUES_TABLE_NAME, null, values);
    }

    /**
     * Create a show in the database, generating an ID if the show has none.
     *
     * @param show A show object to create.
     */
    public void createShow(Show show) {
        ContentValues values = new ContentValues();
        // As with cues, a generated ID is not copied back into the show object.
        if (TextUtils.isEmpty(show.getShowId()))
            values.put(ShowsTable.SHOW_ID, UUID.randomUUID().toString());
        else
            values.put(ShowsTable.SHOW_ID, show.getShowId());
        values.put(ShowsTable.SHOW_TITLE, show.getShowTitle());
        // Only ID and title are stored; the description starts null. A duplicate or null title
        // breaks the UNIQUE NOT NULL rule, and the insert then stores nothing.
        db.insert(ShowsTable.SHOWS_TABLE_NAME, null, values);
    }

    /**
     * Delete a cue from the database.
     *
     * @param cue A cue to delete.
     */
    public void deleteCue(Cue cue) {
        String[] whereArgs = new String[]{cue.getCueId()};
        db.delete(CuesTable.CUES_TABLE_NAME, CuesTable.CUE_ID + "=?", whereArgs);
    }

    /**
     * Delete all cues for a show from the database.
     *
     * @param showId The ID to match.
     */
    public void deleteCuesByShowId(String showId) {
        String[] whereArgs = new String[]{showId};
        db.delete(CuesTable.CUES_TABLE_NAME, CuesTable.SHOW_ID + "=?", whereArgs);
    }

    /**
     * Delete a show from the database.
     *
     * @param show A show to delete.
     */
    public void deleteShow(Show show) {
        String[] whereArgs = new String[]{show.getShowId()};
        // Cues are not removed with the show; call deleteCuesByShowId as well.
        db.delete(ShowsTable.SHOWS_TABLE_NAME, ShowsTable.SHOW_ID + "=?", whereArgs);
    }

    /**
     * Delete a show from the database, by title.
     *
     * @param showTitle The exact title of the show to be deleted.
     */
    public void deleteShowByTitle(String showTitle) {
        String[] whereArgs = new String[]{showTitle};
        // Uses =, so unlike getShowByTitle no wildcards apply, and SQLite compares
        // case-sensitively.
        db.delete(ShowsTable.SHOWS_TABLE_NAME, ShowsTable.SHOW_TITLE + "=?", whereArgs);
    }

    /**
     * Fetch all the cues in the database for a show.
     *
     * @param showId The ID of the show.
     * @return A list of all cues for that show, ordered by cue index, or an
     * empty list, if there are no cues for the show.
     */
    public List<Cue> getAllCues(String showId) {
        List<Cue> cues = new ArrayList<>();
        String[] whereArgs = new String[]{showId};
        // Ordered by cueIndex. A failure partway through returns the cues read so far.
        try (Cursor cursor =
                     db.query(CuesTable.CUES_TABLE_NAME, CuesTable.CUES_ALL_COLUMNS,
                             CuesTable.SHOW_ID + "=?", whereArgs, null, null,
                             CuesTable.CUE_INDEX, null)) {
            while (cursor.moveToNext()) {
                Cue thisCue = getCueFromCursor(cursor);
                cues.add(thisCue);
            }
        } catch (Exception ignored) {
        }
        return cues;
    }

    /**
     * Fetch all the shows in the database, ordered by title.
     *
     * @return A list of all shows, or an empty list, if there are none.
     */
    public List<Show> getAllShows() {
        List<Show> shows = new ArrayList<>();
        try (Cursor cursor =
                     db.query(ShowsTable.SHOWS_TABLE_NAME, ShowsTable.SHOWS_ALL_COLUMNS,
                             null, null, null, null, ShowsTable.SHOW_TITLE, null)) {
            while (cursor.moveToNext()) {
                Show thisShow = getShowFromCursor(cursor);
                shows.add(thisShow);
            }
        } catch (Exception ignored) {
        }
        return shows;
    }

    /**
     * Gets all audio cues for a show, ordered by cue index.
     *
     * @param showId The ID of the show.
     * @return A list of the audio cues for the show.
     */
    public List<Cue> getAudioCues(String showId) {
        List<Cue> cues = new ArrayList<>();
        // The type must equal "AUDIO" exactly, including case.
        String[] whereArgs = new String[]{showId, Cue.CUE_TYPE_AUDIO};
        try (Cursor cursor =
                     db.query(CuesTable.CUES_TABLE_NAME, CuesTable.CUES_ALL_COLUMNS,
                             CuesTable.SHOW_ID + "=? AND " + CuesTable.CUE_TYPE + "=?",
                             whereArgs, null, null,
                             CuesTable.CUE_INDEX, null)) {
            while (cursor.moveToNext()) {
                Cue thisCue = getCueFromCursor(cursor);
                cues.add(thisCue);
            }
        } catch (Exception ignored) {
        }
        return cues;
    }

    /**
     * Fetches a cue by ID.
     *
     * @param cueId The ID of the cue to fetch.
     * @return A cue or <code>null</code>.
     */
    public Cue getCueById(String cueId) {
        Cue thisCue = null;
        String[] whereArgs = new String[]{cueId};
        try (Cursor cursor =
                     db.query(CuesTable.CUES_TABLE_NAME, CuesTable.CUES_ALL_COLUMNS,
                             CuesTable.CUE_ID + "=?",
                             whereArgs, null, null, null, null)) {
            // cueId is the primary key, so at most one row can match.
            if (cursor.moveToNext()) {
                thisCue = getCueFromCursor(cursor);
            }
        } catch (Exception ignored) {
        }
        return thisCue;
    }

    /**
     * Fetches the count of cues for a show.
     *
     * @param showId The ID of the show.
     * @return The count.
     */
    public long getCueCount(String showId) {
        String[] whereArgs = new String[]{showId};
        // Unlike the list getters, a database error here is thrown to the caller.
        return DatabaseUtils.queryNumEntries(db, CuesTable.CUES_TABLE_NAME,
                CuesTable.SHOW_ID + "=?",
                whereArgs);
    }

    /**
     * Fetch a show from the database, by its ID.
     *
     * @param showId The ID of the show sought.
     * @return The show, or <code>null</code> if a show with the given ID wasn't found.
     */
    public Show getShowById(String showId) {
        String[] whereArgs = new String[]{showId};
        try (Cursor cursor =
                     db.query(ShowsTable.SHOWS_TABLE_NAME, ShowsTable.SHOWS_ALL_COLUMNS,
                             ShowsTable.SHOW_ID + "=?",
                             whereArgs, null, null, null, null)) {
            if (!cursor.moveToNext()) return null;
            return getShowFromCursor(cursor);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fetch a show from the database, by title. Should only return one show
     * object, if this app is functioning correctly.
     *
     * @param showTitle The title of the show to find, wildcards allowed.
     * @return The show found, or <code>null</code> if none.
     */
    public Show getShowByTitle(String showTitle) {
        String[] whereArgs = new String[]{showTitle};
        // LIKE treats % and _ as wildcards and ignores ASCII case, so a title can match more than
        // one show.
        try (Cursor cursor =
                     db.query(ShowsTable.SHOWS_TABLE_NAME, ShowsTable.SHOWS_ALL_COLUMNS,
                             ShowsTable.SHOW_TITLE + " LIKE ?",
                             whereArgs, null, null, null, null)) {
            // No ORDER BY, so which of several matches is returned is not fixed.
            if (!cursor.moveToNext()) return null;
            return getShowFromCursor(cursor);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fetch the count of shows in the database.
     *
     * @return The count, or 0.
     */
    public long getShowCount() {
        return DatabaseUtils.queryNumEntries(db, ShowsTable.SHOWS_TABLE_NAME, null, null);
    }

    /**
     * Open the database.
     */
    public void open() {
        // Needed after close(); the helper hands back a newly opened database.
        db = helper.getWritableDatabase();
    }

    /**
     * Update all cue targets for which a show matches a particular file name.
     *
     * @param oldFileName Old file name.
     * @param newFileName New file name.
     * @param showId      Show ID.
     * @return The number of cues updated.
     */
    public int updateAudioFileName(String oldFileName,
                                   String newFileName,
                                   String showId) {
        ContentValues values = new ContentValues();
        values.put(CuesTable.CUE_TARGET, newFileName);
        String[] whereArgs = new String[]{showId, oldFileName};
        // Matches the old name exactly and only within the one show.
        return db.update(CuesTable.CUES_TABLE_NAME, values,
                CuesTable.SHOW_ID + "=? AND " + CuesTable.CUE_TARGET + "=?",
                whereArgs);
    }

    /**
     * Update a cue, using its ID as the key.
     *
     * @param cue A cue object to use for updating.
     */
    public void updateCue(Cue cue) {
        // showId, cueType and cueId are never written here, so a cue cannot change show or type
        // through this method.
        ContentValues values = new ContentValues();
        values.put(CuesTable.CUE_TITLE, cue.getTitle());
        values.put(CuesTable.CUE_INDEX, cue.getCueIndex());
        values.put(CuesTable.CUE_NUMBER, cue.getCueNumber());
        values.put(CuesTable.CUE_TARGET, cue.getTarget());
        values.put(CuesTable.CUE_VOLUME, cue.getMasterVolume());
        values.put(CuesTable.CUE_LEFT_VOLUME, cue.getLeftVolume());
        values.put(CuesTable.CUE_RIGHT_VOLUME, cue.getRightVolume());
        values.put(CuesTable.CUE_DURATION, cue.getDuration());
        values.put(CuesTable.CUE_FADE_IN_DURATION, cue.getFadeInDuration());
        values.put(CuesTable.CUE_TRIGGER_TYPE, cue.getTriggerType());
        values.put(CuesTable.CUE_DELAY, cue.getDelay());
        values.put(CuesTable.CUE_LOOP_TIMES, cue.getLoopTimes());
        values.put(CuesTable.CUE_STOP_TARGET, cue.getStopTarget());
        values.put(CuesTable.CUE_START_TIME, cue.getStartTime());
        values.put(CuesTable.CUE_SHORTCUT, cue.getShortcut());
        values.put(CuesTable.CUE_PLAY_NOW, cue.getPlayNow());
        values.put(CuesTable.CUE_STOP_TIME, cue.getStopTime());
        values.put(CuesTable.CUE_FADE_OUT_DURATION, cue.getFadeOutDuration());
        values.put(CuesTable.CUE_NOTE, cue.getCueNote());
        values.put(CuesTable.CUE_FLIC_ADDRESS, cue.getFlicAddress());
        values.put(CuesTable.CUE_FLIC_EVENT, cue.getFlicEvent());

        String[] whereArgs = new String[]{cue.getCueId()};
        // An unknown cueId updates zero rows without any error.
        db.update(CuesTable.CUES_TABLE_NAME, values,
                CuesTable.CUE_ID + "=?",
                whereArgs);
    }

    /**
     * Update a show in the database. The <code>showId</code> argument
     * should be set, so that we know which show to update.
     *
     * @param show A show object to update.
     */
    public void updateShow(Show show) {
        ContentValues values = new ContentValues();
        values.put(ShowsTable.SHOW_TITLE, show.getShowTitle());
        values.put(ShowsTable.SHOW_DESCRIPTION, show.getDescription());

        String[] whereArgs = new String[]{show.getShowId()};
        // Zero rows, meaning an unknown or null showId, raises AssertionError. A title already
        // used by another show violates UNIQUE and throws from update.
        if (db.update(ShowsTable.SHOWS_TABLE_NAME, values,
                ShowsTable.SHOW_ID + "=?",
                whereArgs) != 1)
            throw new AssertionError();
    }

}
