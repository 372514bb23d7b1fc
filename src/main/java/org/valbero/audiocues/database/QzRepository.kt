/*
 * Stores shows and their cues in a SQLite database from QzDatabaseHelper, and links each cue row
 * to its show through a showId column. Reads call db.query with bound "?" arguments. Two private
 * cursor mappers then turn each row into a Show or a Cue by looking up columns by name. Read
 * methods catch any exception, log it, and return null or whatever rows were collected so far.
 * Writes call insert, update and delete directly without catching. Every method uses the one db
 * handle, which open sets and close releases through the helper, so call open again before using
 * the repository after close.
 */
package org.valbero.audiocues.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import java.util.UUID
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show

private const val TAG = "QzRepository"

class QzRepository(context: Context) {
    /**
     * Declared as var because open replaces it; init assigns it before any other method can run.
     */
    private var db: SQLiteDatabase
    private val helper: QzDatabaseHelper = QzDatabaseHelper(context)

    init {
        db = helper.writableDatabase
        open()
    }

    /**
     * Fetches the helper's writable database again, which lets the same repository be used after
     * close.
     */
    fun open(){
        db = helper.writableDatabase
    }

    /**
     * Closes the database that db still points to, so later queries fail and are logged, and
     * writes fail, until open is called.
     */
    fun close() {
        helper.close()
    }

    fun createShow(item: Show){
        val values = ContentValues()
        // A null or empty showId gets a fresh random UUID, so every inserted row has a key. The
        // generated id is not written back into item, so the caller does not learn it.
        if (TextUtils.isEmpty(item.showId)) {
            values.put("showId", UUID.randomUUID().toString())
        } else {
            values.put("showId", item.showId)
        }
        // Only the id and title are stored here; the description is written only by updateShow.
        values.put("showTitle", item.showTitle)
        // The row id returned by insert, which is -1 on failure, is ignored.
        db.insert("shows", null, values)
    }

    fun getShowById(showId: String): Show? {
        val whereArgs: Array<String> = arrayOf(showId)

        try {
            db.query(
                "shows",
                ShowsTable.SHOWS_ALL_COLUMNS,
                "showId=?",
                whereArgs,
                null,
                null,
                null,
                null
            ).use { c ->
                if (c.moveToNext()) {
                    // Returning from inside use still closes the cursor. Only the first matching
                    // row is read.
                    return getShowFromCursor(c)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getShowById: " + e.message)
        }

        // Reached when no row matches or when the query or the cursor read throws.
        return null
    }

    fun getShowByTitle(showTitle: String): Show? {
        val whereArgs: Array<String> = arrayOf(showTitle)

        try {
            // LIKE treats % and _ in showTitle as wildcards, so "act_1" also matches "act 1". With
            // several matches and no ORDER BY, the returned row is whichever SQLite yields first.
            db.query(
                "shows",
                ShowsTable.SHOWS_ALL_COLUMNS,
                "showTitle LIKE ?",
                whereArgs,
                null,
                null,
                null,
                null
            ).use { c ->
                if (c.moveToNext()) {
                    return getShowFromCursor(c)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getShowByTitle: " + e.message)
        }

        return null
    }

    /**
     * If a column is missing, getColumnIndex gives -1 and getString throws. The calling method's
     * catch block then logs that error instead of returning a show.
     */
    private fun getShowFromCursor(cursor: Cursor): Show {
        val show = Show()

        cursor.apply {
            show.showId = getString(getColumnIndex("showId"))
            show.showTitle = getString(getColumnIndex("showTitle"))
            show.description =
                getString(getColumnIndex("showDescription"))
        }

        return show
    }

    /**
     * Changes title and description only; showId is the match key. When no row matches, nothing
     * changes and the count returned by update is dropped.
     */
    fun updateShow(show: Show) {
        val values = ContentValues()

        values.put("showTitle", show.showTitle)
        values.put("showDescription", show.description)

        db.update(
            "shows",
            values,
            "showId=?",
            arrayOf(show.showId)
        )
    }

    /**
     * Removes the show row alone; its cues stay until deleteCuesByShowId is called with the same
     * id.
     */
    fun deleteShow(show: Show) {
        db.delete(
            "shows",
            "showId=?",
            arrayOf(show.showId)
        )
    }

    /**
     * Rows come back in ascending showTitle order. If reading fails partway, the shows read before
     * the failure are still returned.
     */
    fun getAllShows(): List<Show?> {
        val allShows: MutableList<Show?> = ArrayList()

        try {
            db.query(
                "shows",
                ShowsTable.SHOWS_ALL_COLUMNS,
                null,
                null,
                null,
                null,
                "showTitle",
                null
            )
                .use { c -> while (c.moveToNext()) {
                    allShows.add(getShowFromCursor(c))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAllShows: " + e.message)
        }

        return allShows
    }

    /**
     * Uses equality, not the LIKE pattern of getShowByTitle, and deletes every row whose title
     * matches.
     */
    fun deleteShowByTitle(showTitle: String) {
        db.delete(
            "shows",
            "showTitle=?",
            arrayOf(showTitle)
        )
    }

    /**
     * Unlike getShowById, the result is held in item and returned after the cursor is closed.
     */
    fun getCueById(cueId: String): Cue? {
        var item: Cue? = null
        val whereArgs: Array<String> = arrayOf(cueId)

        try {
            db.query(
                "cues",
                CuesTable.CUES_ALL_COLUMNS,
                "cueId=?",
                whereArgs,
                null,
                null,
                null,
                null
            ).use { c ->
                if (c.moveToNext()) {
                    item = getCueFromCursor(c)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getCueById: " + e.message)
        }

        return item
    }

    /**
     * Copies all nineteen columns into the Cue, using getInt or getFloat for numeric fields and
     * getString for the rest.
     */
    private fun getCueFromCursor(cursor: Cursor): Cue {
        val cue = Cue()

        cursor.apply {
            cue.cueId = getString(getColumnIndex("cueId"))
            cue.showId = getString(getColumnIndex("showId"))
            cue.cueIndex= getInt(getColumnIndex("cueIndex"))
            cue.cueNumber = getString(getColumnIndex("cueNumber"))
            cue.title = getString(getColumnIndex("cueTitle"))
            cue.target = getString(getColumnIndex("cueTarget"))
            cue.type = getString(getColumnIndex("cueType"))
            cue.masterVolume = getInt(getColumnIndex("cueVolume"))
            cue.leftVolume = getInt(getColumnIndex("cueLeftVolume"))
            cue.rightVolume = getInt(getColumnIndex("cueRightVolume"))
            cue.duration = getFloat(getColumnIndex("cueDuration"))
            cue.fadeInDuration = getFloat(getColumnIndex("cueFadeInDuration"))
            cue.triggerType = getString(getColumnIndex("cueTriggerType"))
            cue.delay = getFloat(getColumnIndex("cueDelay"))
            cue.loopTimes = getInt(getColumnIndex("cueLoopTimes"))
            cue.stopTarget = getInt(getColumnIndex("cueStopTarget"))
            cue.startTime = getFloat(getColumnIndex("cueStartTime"))
            cue.shortcut = getInt(getColumnIndex("cueShortcut"))
            cue.playNow = getInt(getColumnIndex("cuePlayNow"))
        }

        return cue
    }

    /**
     * Returns every cue of the show in ascending cueIndex order, or an empty list if there are
     * none or the query fails immediately.
     */
    fun getAllCues(showId: String): List<Cue?> {
        var items: MutableList<Cue?> = ArrayList()
        var whereArgs: Array<String> = arrayOf(showId)

        try {
            db.query(
                "cues",
                CuesTable.CUES_ALL_COLUMNS,
                "showId=?",
                whereArgs,
                null,
                null,
                "cueIndex",
                null
            ).use { c -> while (c.moveToNext()) {
                items.add(getCueFromCursor(c))
            }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAllCues: " + e.message)
        }

        return items
    }

    fun getAudioCues(showId: String): List<Cue?> {
        var items: MutableList<Cue?> = ArrayList()
        // Filters on the exact string "AUDIO", so a cue only appears here if its cueType was
        // stored with that spelling.
        var whereArgs: Array<String> = arrayOf(showId, "AUDIO")

        try {
            db.query(
                "cues",
                CuesTable.CUES_ALL_COLUMNS,
                "showId=? AND cueType=?",
                whereArgs,
                null,
                null,
                "cueIndex",
                null
            ).use { c -> while (c.moveToNext()) {
                items.add(getCueFromCursor(c))
            }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAudioCues: " + e.message)
        }

        return items
    }

    fun createCue(item: Cue){
        val values = ContentValues()
        // Same id rule as createShow: a missing cueId becomes a random UUID that only the database
        // row keeps.
        if (TextUtils.isEmpty(item.cueId)) {
            values.put("cueId", UUID.randomUUID().toString())
        } else {
            values.put("cueId", item.cueId)
        }
        values.put("showId", item.showId)
        values.put("cueIndex", item.cueIndex)
        values.put("cueTitle", item.title)
        values.put("cueTarget", item.target)
        values.put("cueNumber", item.cueNumber)
        values.put("cueType", item.type)
        values.put("cueVolume", item.masterVolume)
        values.put("cueLeftVolume", item.leftVolume)
        values.put("cueRightVolume", item.rightVolume)
        values.put("cueDuration", item.duration)
        values.put("cueFadeInDuration", item.fadeInDuration)
        values.put("cueStartTime", item.startTime)
        values.put("cueTriggerType", item.triggerType)
        values.put("cueDelay", item.delay)
        values.put("cueLoopTimes", item.loopTimes)
        values.put("cueStopTarget", item.stopTarget)
        values.put("cueShortcut", item.shortcut)
        values.put("cuePlayNow", item.playNow)

        db.insert("cues", null, values)
    }

    /**
     * Writes every field except cueId, showId and cueType, so a cue cannot move to another show or
     * change type through this method.
     */
    fun updateCue(item: Cue){
        val values = ContentValues()

        values.put("cueTitle", item.title)
        values.put("cueIndex", item.cueIndex)
        values.put("cueNumber", item.cueNumber)
        values.put("cueTarget", item.target)
        values.put("cueVolume", item.masterVolume)
        values.put("cueLeftVolume", item.leftVolume)
        values.put("cueRightVolume", item.rightVolume)
        values.put("cueDuration", item.duration)
        values.put("cueFadeInDuration", item.fadeInDuration)
        values.put("cueTriggerType", item.triggerType)
        values.put("cueDelay", item.delay)
        values.put("cueLoopTimes", item.loopTimes)
        values.put("cueStopTarget", item.stopTarget)
        values.put("cueStartTime", item.startTime)
        values.put("cueShortcut", item.shortcut)
        values.put("cuePlayNow", item.playNow)

        val whereArgs:Array<String> = arrayOf(item.cueId)
        db.update("cues", values, "cueId=?", whereArgs)

    }

    fun deleteCue(cue: Cue){
        val whereArgs:Array<String> = arrayOf(cue.cueId)
        db.delete("cues", "cueId=?", whereArgs)
    }

    /**
     * Replaces cueTarget in each cue of the show whose target equals oldName, and returns the
     * number of rows changed. For example, three cues in a show pointing at the same oldName give
     * 3, and no match gives 0. A null newName stores NULL.
     */
    fun updateAudioFileName(oldName: String, newName: String?, showId: String): Int {
        val values = ContentValues()

        values.put("cueTarget", newName)
        val where = "showId=? AND cueTarget=?"
        val whereArgs = arrayOf(showId,oldName)

        return db.update("cues", values, where, whereArgs)
    }

    /**
     * Removes every cue of the show; call this alongside deleteShow to avoid leaving cue rows
     * behind.
     */
    fun deleteCuesByShowId(showId: String){
        val whereArgs = arrayOf(showId)
        db.delete("cues","showId=?", whereArgs)
    }
}
