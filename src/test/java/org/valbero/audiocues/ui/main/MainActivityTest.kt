/*
 * Exercises MainActivity end to end under Robolectric. start() writes a show and its cues to the
 * database, sets preferences for the current show, the mode and the last update, then builds the
 * activity in stages so QzService is bound between create and start; it keeps the controller,
 * activity and service in fields for the test to use. The helpers drive the toolbar menu, the
 * navigation drawer, keys and dialogs. They read results back from the database, the preferences,
 * the intents the activity starts, snackbars and toasts. The class also registers itself on
 * EventBus in one test, to count CuePreparedEvents delivered to onPrepared.
 */
package org.valbero.audiocues.ui.main

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.mobeta.android.dslv.DragSortListView
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.R
import org.valbero.audiocues.audio.QzService
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.dialogs.CueListContextDialog
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.ui.about.AboutActivity
import org.valbero.audiocues.ui.backup.BackupShowActivity
import org.valbero.audiocues.ui.backup.RestoreShowActivity
import org.valbero.audiocues.ui.editcue.CueEditActivity
import org.valbero.audiocues.ui.filelist.AudioFilesActivity
import org.valbero.audiocues.ui.settings.SettingsActivity
import org.valbero.audiocues.ui.showlist.ShowListActivity
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.CueStateManager.CueState.PLAYING
import org.valbero.audiocues.util.CuePreparedEvent
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.getParcelableCue

/**
 * The main screen's jobs, with MainActivity started as the manifest starts it and QzService bound.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use calls getInstance again instead of keeping a reference taken before
     * the reset in setUp.
     */
    private val prefs get() = PreferencesHelper.getInstance(app)
    /**
     * controller, activity and service are set only by start(); reading them in a test that has
     * not called it throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var service: QzService

    @Before
    fun setUp() = AppTestSupport.resetProcess()

    /** A show "Show" holding the cues, open in the mode, after the given version's first start. */
    private fun start(vararg cues: Cue, mode: String = UNLOCKED, lastUpdate: Int = 1): MainActivity {
        val dataSource = QzDataSource(app).apply { open() }
        val show = Show(showTitle = "Show").also { dataSource.createShow(it) }
        // Each cue gets the new show's id and its argument position as cueIndex before it is
        // saved, so the list order matches the argument order.
        cues.forEachIndexed { i, cue -> cue.showId = show.showId; cue.cueIndex = i; dataSource.createCue(cue) }
        dataSource.close()
        prefs.currentShowId = show.showId
        prefs.currentShowTitle = show.showTitle
        prefs.showMode = mode
        prefs.lastUpdate = lastUpdate
        // The cues made by cues() all target this a.wav file.
        AppTestSupport.audioFile("Show", "a.wav", 5000)
        // As on a phone, QzService is created when onStart binds it, after onCreate has loaded the cues.
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // The service is bound between create() and start(), matching the ordering described in
        // the comment above.
        service = AppTestSupport.bindableService().get()
        activity = controller.start().postCreate(null).resume().visible().topActivityResumed(true).get()
        AppTestSupport.idle()
        return activity
    }

    /**
     * Titles are numbered from 1 in order, so cues("One", "Two") gives cue numbers "1" and "2",
     * both targeting a.wav.
     */
    private fun cues(vararg titles: String) = titles.mapIndexed { i, t -> Cue(title = t, cueNumber = "${i + 1}", target = "a.wav") }.toTypedArray()

    /**
     * Reads back what was saved for whichever show is current at the time of the call, not the
     * show start() created.
     */
    private fun savedCues(): List<Cue> = QzDataSource(app).run { open(); getAllCues(prefs.currentShowId).also { close() } }

    private fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)

    private fun alertTitle(): String? = AppTestSupport.alertTitle(activity)

    private fun snackbar(): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * The cast fails if no fragment has this tag or if its dialog is not an AlertDialog.
     */
    private fun answerYes(tag: String) {
        ((fragment(tag) as DialogFragment).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle()
    }

    /**
     * Robolectric's nextStartedActivity removes the intent from its queue, so each call returns
     * the next start, and a null (nothing started) fails on the non-null Intent return type.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    private fun startedClass(): String? = started().component?.className

    private fun menu(id: Int) {
        // performIdentifierAction runs the item as if it were chosen, without opening the overflow
        // menu.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        AppTestSupport.idle()
    }

    private fun drawer(id: Int) {
        activity.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(id, 0)
        AppTestSupport.idle()
    }

    /** Runs and draws frames for a second, as the drawer's slide needs. */
    private fun drawFrames() {
        // Sixty rounds of 16 ms come to about 960 ms of looper time, with the decor view drawn
        // onto a 320 by 470 bitmap after each round.
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        repeat(60) { AppTestSupport.idleFor(16); activity.window.decorView.draw(canvas) }
    }

    private fun key(code: Int, meta: Int = 0) {
        // Only a key-down event is sent, with zero times and no repeat; the meta state carries
        // modifiers such as Ctrl.
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta))
        AppTestSupport.idle()
    }

    private val listView get() = activity.findViewById<DragSortListView>(R.id.listView)

    /**
     * getChildAt indexes only the visible children, so the adapter index is offset by the first
     * visible position; rows scrolled off screen give null.
     */
    private fun row(index: Int) = listView.getChildAt(index - listView.firstVisiblePosition)

    @Test
    fun firstStartShowsTheWelcomeAndANewerVersionTheReleaseNotes() {
        // A lastUpdate of 0 is treated as a first start, and the welcome dialog appears.
        start(lastUpdate = 0)
        assertEquals(app.getString(R.string.ready_to_go), alertTitle())
        assertEquals(1, prefs.lastUpdate)

        AppTestSupport.resetProcess()
        // The installed version code is raised to 2, so the stored lastUpdate of 1 counts as older
        // and the release notes are shown.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        start(lastUpdate = 1)
        assertEquals("${app.getString(R.string.app_name)} - ${app.getString(R.string.new_version)}", alertTitle())
        assertEquals(2, prefs.lastUpdate)
    }

    @Test
    fun backAsksToBePressedAgainThenCloses() {
        // The manifest opts in to back callbacks; aapt 1 cannot compile that attribute into the
        // package that Robolectric parses, so the flag is set here as the manifest sets it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.setEnableOnBackInvokedCallback(true)
        app.applicationInfo.setEnableOnBackInvokedCallback(true)
        start(*cues("One"))
        // The top registered back callback is invoked directly, twice, standing for two presses.
        val back = activity.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback!!
        back.onBackInvoked()
        AppTestSupport.idle()
        assertEquals(app.getString(R.string.press_back_again), snackbar())
        back.onBackInvoked()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndDialogs() {
        start(*cues("One"))
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The first touchable ImageButton in the toolbar is taken to be the navigation button that
        // opens the drawer.
        activity.findViewById<Toolbar>(R.id.toolbar).touchables.filterIsInstance<ImageButton>().first().performClick()
        drawFrames()
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START))
        // started() removes each intent from the queue, so every item is checked against the
        // screen it started itself.
        listOf(R.id.action_settings to SettingsActivity::class, R.id.action_manage_shows to ShowListActivity::class,
            R.id.action_manage_files to AudioFilesActivity::class, R.id.action_restore_show to RestoreShowActivity::class,
            R.id.action_about to AboutActivity::class).forEach { (item, screen) ->
            drawer(item)
            assertEquals(screen.java.name, startedClass())
        }
        drawFrames()
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START))
        drawer(R.id.action_backup_show)
        assertEquals(BackupShowActivity::class.java.name, startedClass())
        // Ctrl+B is expected to start the backup screen, the same as the drawer item.
        key(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON)
        assertEquals(BackupShowActivity::class.java.name, startedClass())

        mapOf(R.id.action_choose_show to "switch_to_show_dialog", R.id.action_add_show to "create_show_dialog",
            R.id.action_load_sample to "restore_existing_dialog").forEach { (item, tag) ->
            drawer(item)
            assertTrue(tag, fragment(tag) != null)
        }
        drawer(R.id.action_release_notes)
        assertEquals("${app.getString(R.string.app_name)} - ${app.getString(R.string.release_notes)}", alertTitle())

        // Without a store or a browser: the guide says it cannot be read, the purchase needs the store.
        shadowOf(app).checkActivities(true)
        drawer(R.id.action_user_guide)
        assertEquals(app.getString(R.string.error_read_user_guide), ShadowToast.getTextOfLatestToast())
        drawer(R.id.action_purchase_unlimited)
        assertEquals(app.getString(R.string.error_play_store_not_found, "Billing unavailable"), snackbar())
        // A fake browser is registered for https VIEW intents, so the review link resolves and is
        // recorded as a started activity.
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        drawer(R.id.action_review_app)
        // Only the start of the https Play Store address is checked.
        assertTrue(started().dataString!!.startsWith("https://play.google.com/"))
    }

    @Test
    fun showsAddedChosenLoadedOrReturnedFromTheShowListAreOpenedAndADeletedOneClosed() {
        start(*cues("One"))
        drawer(R.id.action_add_show)
        val dialog = fragment("create_show_dialog") as DialogFragment
        dialog.requireView().findViewById<TextView>(R.id.etValue).text = "Second"
        dialog.requireView().findViewById<View>(R.id.btnOk).performClick()
        AppTestSupport.idle()
        // The new show starts with no cues, hence the expected count of 0.
        answerYes("switch_new_show_dialog")
        assertEquals("Second" to 0, prefs.currentShowTitle to listView.count)

        drawer(R.id.action_choose_show)
        // Item 0 of the show picker is expected to be the original "Show", as the assertion below
        // checks.
        shadowOf(ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(0)
        AppTestSupport.idle()
        assertEquals("Show" to 1, prefs.currentShowTitle to listView.count)

        // Every media source is given a 3000 ms duration with no preparation delay, for the sample
        // show's audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        drawer(R.id.action_load_sample)
        answerYes("restore_existing_dialog")
        // The sample show is expected to load with 5 cues.
        assertEquals("Sample Show" to 5, prefs.currentShowTitle to listView.count)

        drawer(R.id.action_manage_shows)
        val second = QzDataSource(app).run { open(); getShowByTitle("Second").also { close() } }
        // Stands for the show list returning the chosen show's id under "show_id_key".
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, Intent().putExtra("show_id_key", second.showId))
        AppTestSupport.idle()
        assertEquals("Second", prefs.currentShowTitle)

        // The show list deleted the open show and returned nothing: no show is open.
        drawer(R.id.action_manage_shows)
        prefs.currentShowId = ""
        // The canceled result carries no data.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null)
        AppTestSupport.idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_show_layout).visibility)
    }

    @Test
    fun filesChosenInTheFilesScreenBecomeAudioCuesUnlessTheShowIsLocked() {
        start(*cues("One", "Two"))
        // The files screen is opened first so that there is a started intent to answer with the
        // result.
        fun returnFromFiles(result: Intent) {
            drawer(R.id.action_manage_files)
            shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, result)
            AppTestSupport.idle()
        }
        returnFromFiles(Intent("create_selected_audio_cues").putExtra("file_names_key", arrayOf("b.wav", "c.wav")))
        // Cues made from files take the file name without its extension as the title, and their
        // numbers continue from the last existing one, "2".
        assertEquals(listOf("One" to "1", "Two" to "2", "b" to "3", "c" to "4"), savedCues().map { it.title to it.cueNumber })
        // Index 2 is the first of the newly added cues.
        assertEquals(2, service.selectedCueIndex.value)

        // A single file sent with the create_cue action opens the editor on a new cue targeting
        // that file, rather than saving it straight away.
        val oneFile = Intent(app.getString(R.string.create_cue)).putExtra("file_name_key", "d.wav")
        returnFromFiles(oneFile)
        assertEquals("d.wav", started().getParcelableCue("cue_key")?.target)
        menu(R.id.action_set_mode_locked)
        returnFromFiles(oneFile)
        assertEquals(app.getString(R.string.show_is_locked), snackbar())
        // Once the show is locked, the refusal comes with no editor started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aNewCueOfEachTypeIsEditedThenInsertedAtItsIndexSavedAndSelected() {
        start(*cues("One", "Two", "Three"))
        // Each item must start CueEditActivity with a cue of the matching type; started() removes
        // each intent, so none are left to affect the later checks.
        mapOf(R.id.new_cue_audio to "AUDIO", R.id.new_cue_fade to "FADE", R.id.new_cue_pause_play to "PAUSE_PLAY",
            R.id.new_cue_stop to "STOP", R.id.new_cue_go_to to "GO_TO").forEach { (item, type) ->
            menu(item)
            val intent = started()
            assertEquals(CueEditActivity::class.java.name, intent.component?.className)
            assertEquals(type, intent.getParcelableCue("cue_key")?.type)
        }
        // One is selected, so a new cue goes after it.
        menu(R.id.new_cue_stop)
        val request = started()
        val cue = request.getParcelableCue("cue_key")!!.apply { title = "New" }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("cue_key", cue))
        AppTestSupport.idle()
        // The new cue takes index 1, and each later cue moves up by one.
        assertEquals(listOf("One" to 0, "New" to 1, "Two" to 2, "Three" to 3), savedCues().map { it.title to it.cueIndex })
        assertEquals(1, service.selectedCueIndex.value)
        assertEquals("New", CueStateManager.cueList[1].title)
    }

    @Test
    fun aNewCueRunsOnItsKeyAtOnce() {
        start(*cues("One"))
        menu(R.id.new_cue_audio)
        val request = started()
        // The edited cue is given C as its shortcut key before it is returned.
        val cue = request.getParcelableCue("cue_key")!!.apply { title = "New"; target = "a.wav"; shortcut = KeyEvent.KEYCODE_C }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("cue_key", cue))
        AppTestSupport.idle()
        key(KeyEvent.KEYCODE_C)
        // single() throws unless exactly one cue is titled "New".
        assertEquals(PLAYING, CueStateManager.getCueState(CueStateManager.cueList.single { it.title == "New" }.cueId))
    }

    @Test
    fun aCueActingOnAllRunningCuesSaysSoInItsRow() {
        val rain = Cue(title = "Rain", cueNumber = "1", target = "a.wav")
        // Hold is a pause/play cue targeting FADE_ALL, and Back is a go-to cue targeting Rain's
        // id.
        start(rain, Cue(title = "Hold", cueNumber = "2", type = Cue.CUE_TYPE_PAUSE_PLAY, target = Cue.FADE_ALL),
            Cue(title = "Back", cueNumber = "3", type = Cue.CUE_TYPE_GO_TO, target = rain.cueId))
        fun target(index: Int) = row(index).findViewById<TextView>(R.id.tvTarget)
        assertEquals(View.VISIBLE, target(1).visibility)
        assertEquals(app.getString(R.string.all_running_cues), target(1).text.toString())

        // The go-to whose target is deleted shows none in the row it is bound into next.
        key(KeyEvent.KEYCODE_DEL, KeyEvent.META_CTRL_ON)
        answerYes("confirm_delete_dialog")
        assertEquals("Back", row(1).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("", target(1).text.toString())
    }

    @Test
    fun keysMoveTheSelectionAndEditOrDeleteTheSelectedCue() {
        start(*cues("One", "Two"))
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, service.selectedCueIndex.value)
        // A second down on the last cue leaves the selection at 1, so the index stays within the
        // list.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, service.selectedCueIndex.value)
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(0, service.selectedCueIndex.value)
        key(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON)
        assertEquals("One", started().getParcelableCue("cue_key")?.title)
        key(KeyEvent.KEYCODE_DEL, KeyEvent.META_CTRL_ON)
        answerYes("confirm_delete_dialog")
        assertEquals(listOf("Two" to 0), savedCues().map { it.title to it.cueIndex })
    }

    @Test
    fun theGoButtonAndSpacePlayTheSelectedAudioCueAndEscapeStopsAll() {
        val (one, two) = cues("One", "Two")
        start(one, two)
        // Go plays One and moves the selection on, which is why space then plays Two.
        activity.findViewById<View>(R.id.go_button).performClick()
        AppTestSupport.idle()
        assertEquals(PLAYING, CueStateManager.getCueState(one.cueId))
        key(KeyEvent.KEYCODE_SPACE)
        assertEquals(PLAYING, CueStateManager.getCueState(two.cueId))
        key(KeyEvent.KEYCODE_ESCAPE)
        // Escape is given 1.5 s of looper time before the active list is checked.
        AppTestSupport.idleFor(1500)
        assertTrue(CueStateManager.activeAudioCues.isEmpty())
    }

    /**
     * Each access is synchronized because the wait and the count run on the test thread while
     * events may be delivered on another.
     */
    private val prepared = mutableListOf<String>()

    @Subscribe
    fun onPrepared(e: CuePreparedEvent) = synchronized(prepared) { prepared.add(e.cueId) }

    @Test
    fun afterTheScreenGoesOffAndOnASelectedCueIsPreparedOnceAndPlayingCuesShareOneProgressCollector() {
        start(*cues("One", "Two", "Three"))
        // Pausing, stopping, restarting and resuming twice stands for the screen going off and on
        // twice.
        repeat(2) { controller.pause().stop().restart().resume() }
        AppTestSupport.idle()
        // Registered after the lifecycle cycles, so only preparations that follow the row click
        // are counted.
        EventBus.getDefault().register(this)
        shadowOf(listView).performItemClick(1)
        AppTestSupport.waitUntil { synchronized(prepared) { prepared.isNotEmpty() } }
        // The extra 300 ms gives a duplicate preparation time to arrive before the count is
        // checked.
        Thread.sleep(300)
        assertEquals(1, synchronized(prepared) { prepared.size })

        repeat(2) { key(KeyEvent.KEYCODE_SPACE) }
        AppTestSupport.idleFor(1500)
        // With two cues playing, the progress flow must have exactly one collector; the cast
        // assumes a MutableStateFlow at runtime.
        assertEquals(1, (CueStateManager.progressFlow as MutableStateFlow).subscriptionCount.value)
        // After 1500 ms of playback the elapsed time shows one whole second.
        assertEquals("00:01", activity.findViewById<TextView>(R.id.time_elapsed_text).text.toString())
    }

    @Test
    fun zoomedAndSoundboardModesAreRefusedWithoutCues() {
        // start() with no arguments opens an empty show.
        start()
        menu(R.id.action_set_mode_zoomed)
        assertEquals(app.getString(R.string.zoom_mode_unavailable_with_no_cues), snackbar())
        menu(R.id.action_set_mode_soundboard)
        assertEquals(app.getString(R.string.soundboard_mode_unavailable_with_no_cues), snackbar())
        // Both refusals leave the mode unlocked.
        assertEquals(UNLOCKED, prefs.showMode)
    }

    @Test
    fun eachModeShowsItsMenuControlsAndViews() {
        val (one, two, three) = cues("One", "Two", "Three")
        start(one, two, three)
        fun shown(item: Int) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(item).isVisible
        assertTrue(shown(R.id.action_add_cue) && shown(R.id.action_renumber_cues))
        menu(R.id.action_set_mode_locked)
        assertTrue(CueStateManager.showLocked)
        assertFalse(listView.isDragEnabled)
        assertFalse(shown(R.id.action_add_cue) || shown(R.id.action_renumber_cues))
        assertTrue(shown(R.id.action_stop_all))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.volume_button).visibility)
        // INVISIBLE rather than GONE: the row menu icon keeps its space when locked.
        assertEquals(View.INVISIBLE, row(0).findViewById<View>(R.id.menuIcon).visibility)

        menu(R.id.action_set_mode_zoomed)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alternateUIContainer).visibility)
        // Zoomed titles read "number - title"; the next cue is One and the pending cue is Two.
        assertEquals("1 - One", activity.findViewById<TextView>(R.id.zoomedNextCueTitle).text.toString())
        assertEquals("2 - Two", activity.findViewById<TextView>(R.id.zoomedPendingCueTitle).text.toString())
        activity.findViewById<View>(R.id.zoomedDownButton).performClick()
        AppTestSupport.idle()
        assertEquals("3 - Three", activity.findViewById<TextView>(R.id.zoomedPendingCueTitle).text.toString())

        menu(R.id.action_set_mode_soundboard)
        val grid = activity.findViewById<RecyclerView>(R.id.soundboardRecyclerView)
        assertEquals(3, grid.adapter?.itemCount)
        // Tile position 2 is Three, the third cue.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.soundboardTileButton).performClick()
        AppTestSupport.idle()
        assertEquals(PLAYING, CueStateManager.getCueState(three.cueId))

        menu(R.id.action_set_mode_run)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.alternateUIContainer).visibility)
        assertFalse(shown(R.id.action_stop_all))
        menu(R.id.action_set_mode_unlocked)
        assertFalse(CueStateManager.showLocked)
        assertTrue(listView.isDragEnabled)
    }

    @Test
    fun rowsAreSelectedAndDraggedIntoANewOrder() {
        start(*cues("One", "Two", "Three"))
        shadowOf(listView).performItemClick(2)
        AppTestSupport.idle()
        assertEquals(2, service.selectedCueIndex.value)
        // Dragging Three to the top moves the selection with it, to index 0.
        listView.moveItem(2, 0)
        AppTestSupport.idle()
        assertEquals(listOf("Three" to 0, "One" to 1, "Two" to 2), savedCues().map { it.title to it.cueIndex })
        assertEquals(0, service.selectedCueIndex.value)
    }

    @Test
    fun theRowMenuEditsDuplicatesDeletesAndCopiesLevels() {
        start(*cues("One", "Two"))
        // Opens a row's menu and clicks by position; in this test 0 edits, 1 duplicates, 2
        // deletes, and 3 then 4 copy one row's levels onto another.
        fun rowMenu(index: Int, item: Int) {
            row(index).findViewById<View>(R.id.menuIcon).performClick()
            AppTestSupport.idle()
            shadowOf(ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(item)
            AppTestSupport.idle()
        }
        rowMenu(1, 0)
        val request = started()
        val edited = request.getParcelableCue("cue_key")!!.apply { title = "Two edited"; masterVolume = 30 }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("cue_key", edited))
        AppTestSupport.idle()
        assertEquals("Two edited", savedCues()[1].title)

        rowMenu(1, 3)
        // Copying from Two (master volume 30) and pasting onto One gives One a master volume of
        // 30.
        rowMenu(0, 4)
        assertEquals(30, savedCues()[0].masterVolume)

        rowMenu(0, 1)
        // The duplicate of One is placed right after it.
        assertEquals(listOf("One" to 0, "One" to 1, "Two edited" to 2), savedCues().map { it.title to it.cueIndex })

        rowMenu(0, 2)
        answerYes("confirm_delete_dialog")
        assertEquals(2, savedCues().size)

        menu(R.id.action_set_mode_locked)
        // Called directly, because the row menu icon is invisible in locked mode.
        activity.onContextDialogSelect(CueListContextDialog.ACTION_DELETE, CueStateManager.cueList[0])
        AppTestSupport.idle()
        assertEquals(app.getString(R.string.show_is_locked), snackbar())
        assertNull(fragment("confirm_delete_dialog"))
    }

    @Test
    fun cuesAreRenumberedFromTheStartOrFromTheSelection() {
        val cues = cues("One", "Two", "Three", "Four")
        // The third cue follows the previous one, so renumbering shows it as auto and skips it:
        // 10, 11, auto, 12.
        cues[2].triggerType = TriggerType.AFTER_PREVIOUS.dbValue
        start(*cues)
        fun renumber(fromStart: Boolean, first: String) {
            menu(R.id.action_renumber_cues)
            val view = (fragment("renumber_cues_dialog") as DialogFragment).requireView()
            view.findViewById<TextView>(R.id.startingCue).text = first
            view.findViewById<CheckBox>(R.id.checkbox_from_start).isChecked = fromStart
            view.findViewById<View>(R.id.btnOk).performClick()
            AppTestSupport.idle()
        }
        renumber(true, "10")
        assertEquals(listOf("10", "11", app.getString(R.string.auto), "12"), savedCues().map { it.cueNumber })
        shadowOf(listView).performItemClick(1)
        AppTestSupport.idle()
        // With Two selected, renumbering from 20 changes only Two onward, giving 20, auto, 21,
        // while One keeps 10.
        renumber(false, "20")
        assertEquals(listOf("10", "20", app.getString(R.string.auto), "21"), savedCues().map { it.cueNumber })
    }

    @Test
    fun inTwoPanesTheDetailsShowTheSelectedCueAndTheVolumeDialogChangesItsLevelsLive() {
        // The landscape qualifier gives the two-pane layout that holds cue_details_container.
        RuntimeEnvironment.setQualifiers("+land")
        start(*cues("One", "Two"))
        fun details(id: Int) = activity.findViewById<View>(R.id.cue_details_container).findViewById<TextView>(id).text.toString()
        shadowOf(listView).performItemClick(1)
        AppTestSupport.idle()
        assertEquals("2 - Two", details(R.id.tvTitle))

        // Space plays the selected Two, so it has an active player whose volume can be read.
        key(KeyEvent.KEYCODE_SPACE)
        activity.findViewById<View>(R.id.volume_button).performClick()
        AppTestSupport.idle()
        val view = (fragment("volume_dialog") as DialogFragment).requireView()
        view.findViewById<SeekBar>(R.id.masterSeekBar).progress = 40
        assertEquals(app.getString(R.string.volume_info, 40, 70, 70), details(R.id.tvVolume))
        // Reads the private fields activePlayers and mediaPlayer by reflection; renaming either
        // field breaks this test.
        val players = QzService::class.java.getDeclaredField("activePlayers").apply { isAccessible = true }.get(service) as Map<*, *>
        val player = players[CueStateManager.cueList[1].cueId]!!
        val mediaPlayer = player.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player) as MediaPlayer
        // The player's left volume is 0.4 times 0.7, or 0.28: the new master level combined with
        // the 70 shown alongside it.
        assertEquals(0.4f * 0.7f, shadowOf(mediaPlayer).leftVolume, 0.001f)
        // The stored level stays at 70 until Done is pressed, and becomes 40 after.
        assertEquals(70, savedCues()[1].masterVolume)
        view.findViewById<View>(R.id.btnDone).performClick()
        AppTestSupport.idle()
        assertEquals(40, savedCues()[1].masterVolume)
    }

    @Test
    fun theSeventhStopAllWithNothingPlayingOffersToSkipStopCues() {
        start(*cues("One"))
        // Seven stop-alls with nothing playing bring up the offer to skip stop cues.
        repeat(7) { menu(R.id.action_stop_all) }
        answerYes("confirm_enable_skip_stops")
        assertTrue(prefs.skipStopsEnabled)
    }

    private companion object {
        /**
         * The stored mode value for an unlocked show; start() writes it to the preferences by
         * default.
         */
        const val UNLOCKED = "org.valbero.audiocues.mode.unlocked"
    }
}
