/*
 * Tests ShowListActivity: opening a show by tapping it, and the rename, duplicate and delete
 * actions on each row's menu. Each outcome is checked against the database, the show folders on
 * disk, the stored preferences and the view model's status message. Shows are seeded with real
 * folders holding small text files through FileHelper. startList waits for the list adapter, which
 * is set after setup. chooseFromMenu opens a row's menu and clicks an entry by its place in a
 * fixed label order, and enterText fills a tagged title dialog and presses OK. Work that finishes
 * later is awaited with waitUntil on the visible titles or the status message.
 */
package org.valbero.audiocues.ui.showlist

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.valbero.audiocues.R
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.AppTestSupport.idle
import org.valbero.audiocues.AppTestSupport.waitUntil
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.PreferencesHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShowListActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dataSource = QzDataSource(context)
    private val fileHelper = FileHelper(context)

    @Before
    fun setUp() = AppTestSupport.resetProcess()

    /**
     * Each file holds its own name as text, so a copy can be checked by reading it back.
     */
    private fun addShow(title: String, vararg files: String): Show {
        val show = Show(showTitle = title)
        dataSource.createShow(show)
        // The folder must exist for the writes below.
        val folder = fileHelper.requireAppStorageDirectory(title)
        files.forEach { File(folder, it).writeText(it) }
        return show
    }

    private fun startList(): Activity {
        val activity = Robolectric.buildActivity(ShowListActivity::class.java, Intent(context, ShowListActivity::class.java)).setup().get()
        waitUntil { list(activity).adapter != null }
        return activity
    }

    private fun list(activity: Activity) = activity.requireViewById<ListView>(R.id.listView)

    /**
     * Titles are read from the adapter items in adapter order.
     */
    private fun titles(activity: Activity) = (0 until list(activity).adapter.count).map { (list(activity).adapter.getItem(it) as Show).showTitle }

    /**
     * Returns the same ShowListViewModel the activity holds, since the owner and class are the
     * same.
     */
    private fun viewModel(activity: Activity) = ViewModelProvider(activity as ShowListActivity)[ShowListViewModel::class.java]

    private fun chooseFromMenu(activity: Activity, title: String, action: Int) {
        val list = list(activity)
        // getView builds a row for that position, and the click on its menuIcon opens the row's
        // action list.
        list.adapter.getView(titles(activity).indexOf(title), null, list).requireViewById<View>(R.id.menuIcon).performClick()
        idle()
        // The menu entries in order; indexOf maps an action to its item, so R.string.rename clicks
        // item 1 and R.string.delete clicks item 3.
        val labels = listOf(R.string.open, R.string.rename, R.string.duplicate, R.string.delete)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(labels.indexOf(action))
        idle()
    }

    private fun enterText(activity: Activity, tag: String, text: String) {
        val dialog = (activity as ShowListActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        dialog.requireView().requireViewById<EditText>(R.id.etValue).setText(text)
        dialog.requireView().requireViewById<View>(R.id.btnOk).performClick()
        idle()
    }

    @Test
    fun tappingAShowReturnsItsIdToOpenIt() {
        addShow("Alpha")
        val beta = addShow("Beta")
        val activity = startList()
        assertEquals(listOf("Alpha", "Beta"), titles(activity))

        // Position 1 is Beta. A tap finishes the screen with RESULT_OK and Beta's id under
        // show_id_key.
        list(activity).performItemClick(null, 1, 1)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(beta.showId, shadowOf(activity).resultIntent.getStringExtra("show_id_key"))
    }

    @Test
    fun renamingMovesTheFolderAndTheStoredTitle() {
        val show = addShow("Alpha", "a.wav")
        val prefs = PreferencesHelper.getInstance(context)
        // Alpha is made current so that renaming it must also update currentShowTitle.
        prefs.currentShowId = show.showId
        val activity = startList()

        chooseFromMenu(activity, "Alpha", R.string.rename)
        enterText(activity, "rename_show_dialog", "Omega")
        // The rename completes later, so the test waits for the list to show the new title.
        waitUntil { titles(activity) == listOf("Omega") }
        assertEquals("Omega", dataSource.getShowById(show.showId).showTitle)
        assertTrue(File(fileHelper.getShowStorageDir("Omega"), "a.wav").exists())
        assertEquals("Omega", prefs.currentShowTitle)
        assertEquals(context.getString(R.string.show_renamed_message), viewModel(activity).statusMessage.value)
    }

    @Test
    fun emptyReservedOrTakenTitlesAreRefusedAndChangeNothing() {
        addShow("Alpha")
        val activity = startList()
        // "alpha" is refused as taken next to "Alpha", so the uniqueness check is expected to
        // ignore case.
        val refusals = mapOf("" to R.string.title_required_error, "Act 1/2" to R.string.title_invalid_reserved_chars,
            "alpha" to R.string.unique_title_required_error)
        // Each of the three titles is tried with both rename and duplicate, six runs in all.
        for ((title, message) in refusals) for ((action, tag) in mapOf(R.string.rename to "rename_show_dialog", R.string.duplicate to "duplicate_show_dialog")) {
            // Cleared so that a message left from the previous run can't satisfy the assertion.
            viewModel(activity).statusMessage.value = null
            chooseFromMenu(activity, "Alpha", action)
            enterText(activity, tag, title)
            assertEquals(context.getString(message), viewModel(activity).statusMessage.value)
        }
        assertEquals(listOf("Alpha"), dataSource.allShows.map { it.showTitle })
        assertTrue(File(fileHelper.getShowStorageDir("Alpha")).exists())
    }

    @Test
    fun withTheFreeEditionsTwoShowsDuplicateIsRefusedWithTheStoreMessage() {
        // With two shows already present and no store bound, duplicate is refused before its
        // dialog opens.
        addShow("Alpha")
        addShow("Beta")
        val activity = startList() as ShowListActivity
        chooseFromMenu(activity, "Alpha", R.string.duplicate)
        assertNull(activity.supportFragmentManager.findFragmentByTag("duplicate_show_dialog"))
        assertEquals(context.getString(R.string.error_play_store_not_found, "Billing unavailable"), AppTestSupport.alertTitle(activity))
        assertEquals(2L, dataSource.showCount)
    }

    @Test
    fun duplicatingCopiesTheCuesInPlaceWithTheirTargetsAndAudioFiles() {
        val show = addShow("Alpha", "a.wav")
        val audio = Cue(showId = show.showId, cueIndex = 0, cueNumber = "1", title = "Rain", target = "a.wav")
        // The fade targets the audio cue's id, so the copy must point at the new copy of that cue;
        // the check on copies[0] and copies[1] below tests this.
        val fade = Cue(showId = show.showId, cueIndex = 1, cueNumber = "2", title = "Fade", target = audio.cueId, type = Cue.CUE_TYPE_FADE)
        dataSource.createCue(audio)
        dataSource.createCue(fade)
        val activity = startList()

        chooseFromMenu(activity, "Alpha", R.string.duplicate)
        enterText(activity, "duplicate_show_dialog", "Alpha 2")
        waitUntil { viewModel(activity).statusMessage.value == context.getString(R.string.show_duplicated) }
        assertEquals(listOf("Alpha", "Alpha 2"), titles(activity))
        val copies = dataSource.getAllCues(dataSource.getShowByTitle("Alpha 2").showId)
        assertEquals(listOf(0 to "1", 1 to "2"), copies.map { it.cueIndex to it.cueNumber })
        assertEquals(copies[0].cueId, copies[1].target)
        assertEquals("a.wav", File(fileHelper.getShowStorageDir("Alpha 2"), "a.wav").readText())
        // The original show still has both of its cues.
        assertEquals(2, dataSource.getAllCues(show.showId).size)

        // A file that can't be copied is reported, not passed off as a duplicated show.
        File(fileHelper.getShowStorageDir("Alpha"), "a.wav").delete()
        // Removing Alpha 2 brings the count back to one show, so the next duplicate is not stopped
        // by the two-show limit tested above.
        dataSource.deleteShowByTitle("Alpha 2")
        chooseFromMenu(activity, "Alpha", R.string.duplicate)
        enterText(activity, "duplicate_show_dialog", "Alpha 3")
        // With a.wav deleted from Alpha's folder, copying fails and problem_copying_files is
        // reported.
        waitUntil { viewModel(activity).statusMessage.value == context.getString(R.string.problem_copying_files) }
    }

    @Test
    fun deletingTheOpenShowRemovesItsCuesAndFilesAndClearsTheCurrentShow() {
        val show = addShow("Alpha", "a.wav")
        addShow("Beta")
        dataSource.createCue(Cue(showId = show.showId, title = "Rain", target = "a.wav"))
        val prefs = PreferencesHelper.getInstance(context)
        prefs.currentShowId = show.showId
        prefs.currentShowTitle = "Alpha"
        val activity = startList()

        chooseFromMenu(activity, "Alpha", R.string.delete)
        // Delete first asks for confirmation in this tagged dialog.
        val confirm = (activity as ShowListActivity).supportFragmentManager.findFragmentByTag("confirm_delete_show_dialog") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { titles(activity) == listOf("Beta") }
        assertNull(dataSource.getShowById(show.showId))
        assertEquals(0, dataSource.getAllCues(show.showId).size)
        assertFalse(File(fileHelper.getShowStorageDir("Alpha")).exists())
        // The current show id is cleared to an empty string. Unlike a tap, the screen stays open.
        assertEquals("", prefs.currentShowId)
        assertFalse(activity.isFinishing)
    }
}
