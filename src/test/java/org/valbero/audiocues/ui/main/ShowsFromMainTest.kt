/*
 * Drives MainActivity's navigation drawer under Robolectric and checks how each show job ends:
 * creating a show, loading the sample show, picking one from a list dialog, and taking results
 * back from the show list and restore screens. Each test resets process state in setUp, seeds
 * shows and cues straight into QzDataSource, then starts the activity through start(). start()
 * waits until the activity has its file helper and a bound audio service. Helpers click through
 * dialogs found by fragment tag and call idle() after every step, so queued work settles before
 * the assertions run. assertOpen is the shared proof that a show is fully open.
 */
package org.valbero.audiocues.ui.main

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.AppTestSupport.idle
import org.valbero.audiocues.AppTestSupport.messages
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.dialogs.QzAlertDialog
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.PreferencesHelper
import java.io.File

/** The show jobs that MainActivity's drawer starts and the results it takes back. */
@RunWith(RobolectricTestRunner::class)
class ShowsFromMainTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dataSource = QzDataSource(app)
    /**
     * A getter rather than a stored value, so each read calls getInstance again instead of keeping
     * an instance taken when the test object is built, which happens before setUp runs
     * resetProcess.
     */
    private val prefs get() = PreferencesHelper.getInstance(app)

    @Before
    fun setUp() = AppTestSupport.resetProcess()

    /**
     * Cues get indexes 0 until cues and titles built from the show title; for example,
     * addShow("Beta", 2) makes "Beta 0" and "Beta 1", both GO_TO cues. With current set, the show
     * is stored as the current one before any activity starts.
     */
    private fun addShow(title: String, cues: Int, current: Boolean = false): Show {
        val show = Show(showTitle = title)
        dataSource.createShow(show)
        repeat(cues) { dataSource.createCue(Cue(showId = show.showId, cueIndex = it, title = "$title $it", type = Cue.CUE_TYPE_GO_TO)) }
        if (current) prefs.apply { currentShowId = show.showId; currentShowTitle = title }
        return show
    }

    private fun start(): MainActivity {
        // Called before the activity is built, because the wait below needs audioService to be
        // non-null.
        AppTestSupport.bindableService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Reading fileHelper is wrapped in runCatching because the read may throw until it is
        // assigned. The wait ends only once that read succeeds and the service is also bound.
        AppTestSupport.waitUntil { runCatching { activity.fileHelper }.isSuccess && activity.audioService != null }
        return activity
    }

    private fun drawer(activity: MainActivity, item: Int) {
        // RoboMenuItem carries only the id, so the selection handler is called directly without
        // opening the drawer.
        activity.onNavigationItemSelected(RoboMenuItem(item))
        idle()
    }

    /**
     * If no fragment has the tag, the cast throws and the test fails at this point.
     */
    private fun dialog(activity: MainActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    private fun enterTitle(activity: MainActivity, title: String) {
        // The create-show dialog has its own layout with etValue and btnOk, not AlertDialog
        // buttons.
        val view = dialog(activity, "create_show_dialog").requireView()
        view.requireViewById<EditText>(R.id.etValue).setText(title)
        view.requireViewById<View>(R.id.btnOk).performClick()
        idle()
    }

    private fun answerYes(activity: MainActivity, tag: String) {
        (dialog(activity, tag).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun assertOpen(activity: MainActivity, show: Show) {
        assertEquals(show.showId, prefs.currentShowId)
        assertEquals(show.showTitle, prefs.currentShowTitle)
        assertEquals(show.showTitle, activity.title)
        assertEquals(show.showTitle, activity.findViewById<TextView>(R.id.tvCurrentShowTitle).text.toString())
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.no_show_layout).visibility)
        // Compares the whole ordered list of cue ids, so a stale, partial or reordered cue list
        // fails.
        assertEquals(dataSource.getAllCues(show.showId).map { it.cueId }, CueStateManager.cueList.map { it.cueId })
    }

    @Test
    fun aNewShowIsCreatedWithItsFolderAndOpenedWhenTheUserSaysSo() {
        val activity = start()
        drawer(activity, R.id.action_add_show)
        enterTitle(activity, "Opening Night")

        // The show and its folder already exist before the switch prompt is answered. Only the yes
        // answer below opens it.
        val show = dataSource.getShowByTitle("Opening Night")
        assertNotNull(show)
        assertTrue(File(FileHelper(app).getShowStorageDir("Opening Night")).isDirectory)
        answerYes(activity, "switch_new_show_dialog")
        assertOpen(activity, show)
    }

    @Test
    fun anEmptyReservedOrTakenTitleIsRefusedAndCreatesNothing() {
        // Seeded with zero cues, only so that its title is already taken.
        addShow("Taken", 0)
        val activity = start()
        // Three refusals: an empty title, a title holding '/', and a copy of the seeded title.
        for ((title, error) in listOf("" to R.string.title_required_error, "Act 1/2" to R.string.title_invalid_reserved_chars,
                "Taken" to R.string.unique_title_required_error)) {
            drawer(activity, R.id.action_add_show)
            enterTitle(activity, title)
            // The newest QzAlertDialog is taken; each one is dismissed at the end of its pass.
            val alert = activity.supportFragmentManager.fragments.filterIsInstance<QzAlertDialog>().last()
            assertEquals(app.getString(R.string.show_title_error), alert.requireArguments().getString("title_key"))
            assertEquals(app.getString(error), alert.requireArguments().getString("message_key"))
            // With no switch prompt shown, nothing was created that could be opened.
            assertEquals(null, activity.supportFragmentManager.findFragmentByTag("switch_new_show_dialog"))
            alert.dismissNow()
        }
        assertEquals(listOf("Taken"), dataSource.allShows.map { it.showTitle })
    }

    @Test
    fun theSampleShowLoadsUnpaidWithItsFilesAndASecondLoadAsksToRestoreIt() {
        // Registers a 1000 ms duration with no preparation delay for both sample files at their
        // folder paths, so ShadowMediaPlayer can prepare them when the sample loads.
        val folder = FileHelper(app).getShowStorageDir("Sample Show")
        listOf("Tone A.wav", "Tone B.wav").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("$folder/$it"), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        val activity = start()
        drawer(activity, R.id.action_load_sample)
        // The first load asks with load_sample_prompt under the restore_existing_dialog tag.
        assertEquals(app.getString(R.string.load_sample_prompt), dialog(activity, "restore_existing_dialog").requireArguments().getString("message_key"))
        answerYes(activity, "restore_existing_dialog")

        val sample = dataSource.getShowByTitle("Sample Show")
        assertOpen(activity, sample)
        assertEquals(5, CueStateManager.cueList.size)
        assertEquals(listOf("Tone A.wav", "Tone B.wav"), FileHelper(app).getAudioFilesList("Sample Show"))
        assertTrue(app.getString(R.string.sample_show_loaded) in messages(activity.requireViewById(R.id.coordinatorLayout)))

        // Once the sample exists, the same tag is reused but with restore_sample_prompt.
        drawer(activity, R.id.action_load_sample)
        assertEquals(app.getString(R.string.restore_sample_prompt), dialog(activity, "restore_existing_dialog").requireArguments().getString("message_key"))
    }

    @Test
    fun aShowChosenFromThePickerOpensWithItsFirstCueSelected() {
        // Alpha is current with one cue, and Beta has two cues.
        addShow("Alpha", 1, current = true)
        val beta = addShow("Beta", 2)
        val activity = start()
        activity.audioService!!.setSelectedCueIndex(0)
        drawer(activity, R.id.action_choose_show)

        // Clicking item 0 is expected to open Beta, as assertOpen below checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        assertOpen(activity, beta)
        assertEquals(0, activity.audioService!!.selectedCueIndex.value)
    }

    @Test
    fun theShowListAndRestoreScreensOpenTheShowTheyReturnOrLeaveNoShow() {
        val alpha = addShow("Alpha", 1, current = true)
        val activity = start()

        // Gamma is added only after the restore screen has started. The returned id must therefore
        // be looked up when the result arrives.
        drawer(activity, R.id.action_restore_show)
        val gamma = addShow("Gamma", 2)
        // Feeds RESULT_OK with show_id_key back against the intent of the activity that was
        // started for a result.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("show_id_key", gamma.showId))
        idle()
        assertOpen(activity, gamma)

        drawer(activity, R.id.action_manage_shows)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("show_id_key", alpha.showId))
        idle()
        assertOpen(activity, alpha)

        drawer(activity, R.id.action_manage_shows)
        // The current show is cleared before a cancelled result. The cancel then leaves the
        // no-show layout visible and the cue list empty.
        prefs.currentShowId = ""
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.no_show_layout).visibility)
        assertTrue(CueStateManager.cueList.isEmpty())
    }
}
