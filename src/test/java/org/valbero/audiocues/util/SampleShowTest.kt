/*
 * Restores the bundled sample show twice, then checks one show's cues and files. Only one show
 * must exist, its five cues must keep their type order, and the copied audio must match the assets
 * byte for byte. Each non-audio cue must point at a cue of the same show.
 */
package org.valbero.audiocues.util

import android.content.Context
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show

@RunWith(RobolectricTestRunner::class)
class SampleShowTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theSampleShowLoadsFromItsAssetWithItsAudioFilesAndLoadsAgainInPlace() {
        val fileHelper = FileHelper(context)
        val json = fileHelper.getSampleShowJson(context)
        val title = Gson().fromJson(json, Show::class.java).showTitle
        // Restoring twice checks that a second load replaces the show in place; the next assertion
        // finds only one show.
        repeat(2) { assertTrue(BackupHelper.restoreShow(context, json, false)) }

        val dataSource = QzDataSource(context)
        assertEquals(listOf("Sample Show"), dataSource.allShows.map { it.showTitle })
        val cues = dataSource.getAllCues(dataSource.getShowByTitle(title).showId)
        assertEquals(listOf("AUDIO", "AUDIO", "FADE", "STOP", "GO_TO"), cues.map { it.type })
        for (cue in cues) {
            if (cue.type == Cue.CUE_TYPE_AUDIO) {
                // An audio target is the asset's name, and the copy in the show's folder must
                // match the asset exactly.
                assertArrayEquals(context.assets.open(cue.target).readBytes(), fileHelper.getAudioFile(cue.target, title).readBytes())
            } else {
                // For control cues, the target holds the id of another cue in the same list.
                assertTrue(cues.any { it.cueId == cue.target })
            }
        }
        assertEquals(listOf("Tone A.wav", "Tone B.wav"), fileHelper.getAudioFilesList(title))
    }
}
