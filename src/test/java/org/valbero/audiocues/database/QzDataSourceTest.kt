package org.valbero.audiocues.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class QzDataSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun showsAndCuesAreStoredReadInIndexOrderUpdatedAndDeleted() {
        val dataSource = QzDataSource(context).apply { open() }
        val show = Show(showTitle = "Opening Night")
        dataSource.createShow(show)
        val second = Cue(showId = show.showId, cueIndex = 1, title = "Second", target = "b.wav")
        val first = Cue(showId = show.showId, cueIndex = 0, title = "First", target = "a.wav", flicAddress = "80:E4", flicEvent = "ON_CLICK")
        dataSource.createCue(second)
        dataSource.createCue(first)

        assertEquals(listOf("First", "Second"), dataSource.getAllCues(show.showId).map { it.title })
        assertEquals(2L, dataSource.getCueCount(show.showId))
        assertEquals("Opening Night", dataSource.getShowByTitle("Opening Night").showTitle)

        second.title = "Renamed"
        second.stopTime = 2.5f
        dataSource.updateCue(second)
        val read = dataSource.getCueById(second.cueId)
        assertEquals("Renamed", read.title)
        assertEquals(2.5f, read.stopTime)

        dataSource.clearFlicActions("80:E4")
        assertEquals("", dataSource.getCueById(first.cueId).flicEvent)

        dataSource.deleteCue(first)
        assertEquals(listOf(second.cueId), dataSource.getAllCues(show.showId).map { it.cueId })
        dataSource.deleteShow(show)
        assertNull(dataSource.getShowById(show.showId))
        dataSource.close()
    }

    @Test
    fun versionSixDatabaseKeepsItsCuesAndGainsTheFlicColumns() {
        val file = context.getDatabasePath("audioqz")
        file.parentFile?.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(ShowsTable.SQL_CREATE)
            db.execSQL("CREATE TABLE cues(cueId TEXT PRIMARY KEY,showId TEXT NOT NULL,cueIndex INTEGER,cueTitle TEXT,cueTarget TEXT,cueNumber TEXT,cueType TEXT NOT NULL,cueVolume INTEGER,cueLeftVolume INTEGER,cueRightVolume INTEGER,cueDuration REAL,cueFadeInDuration REAL,cueTriggerType TEXT NOT NULL,cueDelay REAL,cueLoopTimes INTEGER,cueStopTarget INTEGER,cueStartTime REAL,cueShortcut INTEGER DEFAULT -1,cuePlayNow INTEGER DEFAULT 0,cueStopTime REAL,cueFadeOutDuration REAL,cueNote TEXT)")
            db.insert("cues", null, ContentValues().apply {
                put("cueId", "old-cue"); put("showId", "old-show"); put("cueIndex", 0); put("cueTitle", "Kept")
                put("cueTarget", "a.wav"); put("cueNumber", "1"); put("cueNote", ""); put("cueType", "AUDIO"); put("cueTriggerType", "ON_GO")
            })
            db.version = 6
        }

        val dataSource = QzDataSource(context).apply { open() }
        val cue = dataSource.getCueById("old-cue")
        dataSource.close()

        assertEquals("Kept", cue.title)
        assertEquals("", cue.flicAddress)
        assertEquals("", cue.flicEvent)
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            assertEquals(7, db.version)
            db.rawQuery("SELECT cueFlicAddress, cueFlicEvent FROM cues", null).use { assertTrue(it.moveToFirst()) }
        }
    }
}
