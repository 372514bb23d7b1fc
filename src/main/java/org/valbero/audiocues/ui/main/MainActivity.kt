package org.valbero.audiocues.ui.main

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.window.OnBackInvokedDispatcher

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valbero.audiocues.R
import org.valbero.audiocues.audio.QzService
import org.valbero.audiocues.databinding.ActivityMainBinding
import org.valbero.audiocues.dialogs.CueListContextDialog
import org.valbero.audiocues.dialogs.EditTextDialog
import org.valbero.audiocues.dialogs.QzAlertDialog
import org.valbero.audiocues.dialogs.RenumberCuesDialog
import org.valbero.audiocues.dialogs.ShowPickerDialog
import org.valbero.audiocues.dialogs.VolumeDialog
import org.valbero.audiocues.dialogs.YesNoDialog
import org.valbero.audiocues.exceptions.FileSystemException
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.model.VolumeLevels
import org.valbero.audiocues.ui.about.AboutActivity
import org.valbero.audiocues.ui.backup.BackupShowActivity
import org.valbero.audiocues.ui.backup.RestoreShowActivity
import org.valbero.audiocues.ui.editcue.CueEditActivity
import org.valbero.audiocues.ui.filelist.AudioFilesActivity
import org.valbero.audiocues.ui.settings.SettingsActivity
import org.valbero.audiocues.ui.showlist.ShowListActivity
import org.valbero.audiocues.util.AdjustScrollPositionEvent
import org.valbero.audiocues.util.BackupHelper
import org.valbero.audiocues.util.BillingHelper
import org.valbero.audiocues.util.CONFIRM_DELETE_CUE_DIALOG
import org.valbero.audiocues.util.CONFIRM_ENABLE_SKIP_STOPS
import org.valbero.audiocues.util.CONFIRM_OFFER_GRANT_PERMISSION
import org.valbero.audiocues.util.CONFIRM_RESTORE_SAMPLE_SHOW_DIALOG
import org.valbero.audiocues.util.CREATE_SELECTED_AUDIO_CUES
import org.valbero.audiocues.util.CREATE_SHOW_DIALOG
import org.valbero.audiocues.util.CUE_DETAILS_FRAGMENT
import org.valbero.audiocues.util.CUE_KEY
import org.valbero.audiocues.util.CUE_LIST_CONTEXT_DIALOG
import org.valbero.audiocues.util.CueCompleteEvent
import org.valbero.audiocues.util.CueHelper
import org.valbero.audiocues.util.CuePreparedEvent
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.CueValidator
import org.valbero.audiocues.util.DelayProgressEvent
import org.valbero.audiocues.util.DisplayAlertDialogEvent
import org.valbero.audiocues.util.DisplayUserMessageEvent
import org.valbero.audiocues.util.DisplayWelcomeDialogEvent
import org.valbero.audiocues.util.FILE_NAMES_KEY
import org.valbero.audiocues.util.FILE_NAME_KEY
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.FileImportCompleteEvent
import org.valbero.audiocues.util.FlashScreenEvent
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.RENUMBER_CUES_DIALOG
import org.valbero.audiocues.util.RefreshDisplayEvent
import org.valbero.audiocues.util.SHOW_ID_KEY
import org.valbero.audiocues.util.SHOW_MODE_EDIT
import org.valbero.audiocues.util.SHOW_MODE_LOCKED
import org.valbero.audiocues.util.SHOW_MODE_RUN
import org.valbero.audiocues.util.SHOW_MODE_SOUNDBOARD
import org.valbero.audiocues.util.SHOW_MODE_ZOOMED
import org.valbero.audiocues.util.SWITCH_NEW_SHOW_DIALOG
import org.valbero.audiocues.util.SWITCH_TO_SHOW_DIALOG
import org.valbero.audiocues.util.ScreenHelper
import org.valbero.audiocues.util.ShortcutsHelper
import org.valbero.audiocues.util.ShowValidator
import org.valbero.audiocues.util.UIHelper
import org.valbero.audiocues.util.UpdateControlPanelEvent
import org.valbero.audiocues.util.VOLUME_DIALOG
import org.valbero.audiocues.util.getParcelableCue

import u12b.ueduec.bi

import java.util.Locale
import java.util.UUID

// ControlBarFragment tag
const val CONTROL_PANEL_FRAGMENT_TAG = "ControlBarFragment"

class MainActivity
    : AppCompatActivity(),
    CueListContextDialog.CueListContextDialogListener,
    EditTextDialog.EditTextDialogListener,
    NavigationView.OnNavigationItemSelectedListener,
    YesNoDialog.YesNoDialogListener,
    ShowPickerDialog.ShowPickerDialogListener,
    VolumeDialog.VolumeDialogListener,
    RenumberCuesDialog.RenumberCuesDialogListener,
    BillingHelper.BillingHelperClient,
    ZoomedFragment.ZoomedFragmentListener,
    ControlPanelFragment.ControlPanelHost {

    private val requestCreateCue = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getParcelableCue(CUE_KEY)?.let { cue ->
                this.createCue(cue)
            }
        }
    }

    private val requestEditCue = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getParcelableCue(CUE_KEY)?.let { cue ->
                this.updateCue(cue)
            }
        }
    }

    private val requestPreferences = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // This runs for any result. The settings screen is assumed to have changed nothing in
        // particular, so every preference-derived value is reloaded.
        this.prefsHelper.validateDefaultVolume()
        this.initPreferences()
        this.shortcutMap = this.shortcutHelper.shortcuts
        this.listAdapter?.let {
            it.setDisplayTargets(this.prefsHelper.displayTargets)
            this.binding.listView.invalidateViews()
        }
    }

    private val requestFilesList = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val cues = this.stateManager.cueList
        cues.clear()
        val allCues = this.viewModel.getAllCues(this.viewModel.currentShowId)
        cues.addAll(allCues)
        this.listAdapter?.notifyDataSetChanged()
        if (result.resultCode == Activity.RESULT_OK) {
            // When the show is locked, the list is still refreshed but no cues are created from
            // the chosen files.
            if (this.stateManager.showLocked) {
                UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.show_is_locked)
                return@registerForActivityResult
            }

            if (result.data?.action == getString(R.string.create_cue)) {
                result.data?.getStringExtra(FILE_NAME_KEY)?.let { fileName ->
                    this.createNewCue(Cue.CUE_TYPE_AUDIO, fileName)
                }
            } else if (result.data?.action == CREATE_SELECTED_AUDIO_CUES) {
                result.data?.getStringArrayExtra(FILE_NAMES_KEY)?.let { fileNames ->
                    this.createMultipleAudioCues(fileNames)
                }
            }
        }
    }

    private val requestShowID = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra(SHOW_ID_KEY)?.let { showId ->
                this.audioService?.stopAllPlayers()
                this.audioService?.setSelectedCueIndex(0)
                this.setCurrentShow(showId)
                this.setShowMode(SHOW_MODE_EDIT)
            }
        } else {
            val currentShowId = this.prefsHelper.currentShowId
            if (currentShowId.isEmpty()) {
                this.setCurrentShow(currentShowId)
            }
        }
    }

    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                val grantPermission = this.binding.navView.menu.findItem(R.id.action_grant_notification_permission)
                // Once granted, the drawer item for asking again is hidden.
                grantPermission?.isVisible = false
                UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.notification_permission_granted)
            } else {
                UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.notification_permission_not_granted)
            }
        }

    private val stateManager = CueStateManager
    private val selectedCueIndexObserver = Observer<Int> { index -> this.selectCue(index) }
    private var noShowLayout: ViewGroup? = null
    private var listAdapter: CueListAdapter? = null
    private var isTwoPanes: Boolean = false

    /**
     * Interface with the background audio service.
     */
    private val audioServiceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {

            // Binding to QzService always yields its local binder, so the cast gives direct access
            // to the service object.
            this@MainActivity.audioService = (iBinder as QzService.ServiceBinder).service
            // The control panel is told to refresh once the service exists, because until then it
            // has no service to read state from.
            EventBus.getDefault().post(UpdateControlPanelEvent)   // notify control panel

            // Observe selectedCueIndex value from service and set cue selection. The observer is
            // the same on every bind, so LiveData keeps one and selectCue runs once per change.
            this@MainActivity.audioService?.selectedCueIndex?.observe(this@MainActivity, this@MainActivity.selectedCueIndexObserver)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // All callers reach the service through a null-safe call, so clearing the reference
            // turns those calls into no-ops.
            this@MainActivity.audioService = null
        }
    }

    var audioService: QzService? = null

    lateinit var fileHelper: FileHelper
    private lateinit var shortcutHelper: ShortcutsHelper
    private lateinit var prefsHelper: PreferencesHelper
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var billingHelper: BillingHelper
    private lateinit var viewModel: MainViewModel
    private lateinit var binding: ActivityMainBinding
    private lateinit var shortcutMap: Map<Int, Int>

    private fun askForNotificationPermission() {
        // The flag is set before the dialog appears, so onCreate never prompts again, whatever the
        // answer.
        this.prefsHelper.askedForNotificationPermission = true
        YesNoDialog.display(
            this.supportFragmentManager,
            getString(R.string.notifications_not_enabled),
            getString(R.string.notification_permissions_message),
            CONFIRM_OFFER_GRANT_PERMISSION
        )
    }

    /**
     * Opens the backup screen for the open show.
     */
    private fun backupCurrentShow() {

        // Make sure we have an opened Show.
        if (this.viewModel.currentShowId.isEmpty()) {
            UIHelper.displayUserMessage(this.binding.coordinatorLayout, getString(R.string.no_show_open_to_back_up))
            return
        }

        BackupShowActivity.launch(this, this.viewModel.currentShowTitle)
    }

    /**
     * Provides the user a list of available Shows using an AlertDialog.
     *
     * @see onShowSelect interface implementation
     */
    private fun chooseShowFromPickerDialog() {
        try {
            ShowPickerDialog.newInstance(this.viewModel.currentShowId)
                .show(this.supportFragmentManager, SWITCH_TO_SHOW_DIALOG)

        } catch (e: RuntimeException) {
            // A picker failure without a message shows nothing.
            e.message?.let {
                this.displaySnackBarMessage(it)
            }
        }
    }

    private fun copyVolumeLevels(cue: Cue?) {
        // A null cue leaves any previously copied levels in place.
        cue?.let {
            this.stateManager.copiedLevels = VolumeLevels(it.masterVolume, it.leftVolume, it.rightVolume)
            this.displaySnackBarMessage(R.string.levels_copied)
        }
    }

    /**
     * Saves a new cue to database and the in-memory list. Informs the ListAdapter of the change, if
     * created.  Also informs all cues they may need to reindex, as their positions in the list may
     * be different.
     *
     * @param result A new cue of any kind
     */
    private fun createCue(result: Cue) {

        if (result.cueId.isEmpty()) {
            result.cueId = UUID.randomUUID().toString()
        }

        result.showId = this.viewModel.currentShowId
        this.viewModel.createCue(result)   // save to db
        try {
            // Inserting at an index greater than the list size throws. The fallback appends the
            // cue and rewrites its cueIndex so that it matches its real position.
            this.stateManager.cueList.add(result.cueIndex, result)
        } catch (e: IndexOutOfBoundsException) {
            result.cueIndex = this.stateManager.cueList.size
            this.stateManager.cueList.add(result)
            UIHelper.displayUserMessage(this, R.string.an_error_occurred)
        }
        this.stateManager.setShortcut(result.shortcut, result.cueId)

        this.listAdapter?.notifyDataSetChanged()   // update list

        if (result.type == Cue.CUE_TYPE_AUDIO) {
            this.listAdapter?.addAudioCue(result)
        }

        // Recalculate indices, because new cue may not be at end of list.
        for (i in result.cueIndex + 1 until this.stateManager.cueList.size) {
            // Only cues after the inserted one shift. For example, inserting at index 2 into a
            // list of 5 renumbers positions 3, 4 and 5.
            this.stateManager.cueList[i].cueIndex = i
        }

        // This writes every position to the database and rebuilds cueMap. cueMap holds list
        // indices, so any insert or remove must be followed by this call, or ID lookups land on
        // the wrong cue.
        this.updateCueIndices()
        // Selection goes through the service. Its selectedCueIndex observer then calls selectCue,
        // which updates the list check and the details pane.
        this.audioService?.setSelectedCueIndex(result.cueIndex)
    }

    /**
     * Convenience method to import a file meant to be part of an audio cue.
     *
     * @param fileName     The name of a supported audio file.
     * @param cueIndex     The new cue's location in the cue list, where it will be saved.
     * @param cueNumberInt What to number the new cue.
     */
    private fun createFinishedAudioCue(
        fileName: String,
        cueIndex: Int,
        cueNumberInt: Int
    ) {
        val audioCue: Cue = CueHelper.getAudioCue(this.applicationContext, this.viewModel.currentShowId, fileName)
        audioCue.cueIndex = cueIndex
        audioCue.cueNumber = cueNumberInt.toString()
        audioCue.duration = this.fileHelper.getAudioFileDuration(this.viewModel.currentShowTitle, fileName).toFloat()
        this.createCue(audioCue)             // Saves new cue to database and the in-memory list.
    }

    /**
     * Creates a new Cue of the Audio type for each selected file.
     *
     * @param fileNames An array of file names to import to new cues.
     */
    private fun createMultipleAudioCues(fileNames: Array<String>) {

        // Index of the first new cue, selected once all new cues are created.
        val firstNewCueIndex = this.stateManager.cueList.size
        var addAt = this.stateManager.cueList.size

        // Calculate the newest (highest) cue number.
        var maxNumber = 0
        val size: Int = this.stateManager.cueList.size
        for (i in 0 until size) {
            try {
                // Cue numbers that are not integers are skipped. For example, numbers "1", "2",
                // "auto" and "5" give a maximum of 5.
                maxNumber = maxNumber.coerceAtLeast(this.stateManager.cueList[i].cueNumber.toInt())
            } catch (ignored: NumberFormatException) {
            }
        }

        for (fileName in fileNames) {
            // Each file gets the next number and the next slot at the end of the list. For
            // example, with 4 existing cues and a maximum of 5, two files become cues 6 and 7 at
            // indices 4 and 5.
            maxNumber++
            this.createFinishedAudioCue(fileName, addAt, maxNumber)
            addAt++
        }

        this.stateManager.updateFlicCueMap()

        // This runs as a later main-thread message, after the batch of createCue calls has
        // finished. The first new cue ends up selected, not the last one each createCue selected.
        Handler(Looper.getMainLooper()).post {
            this@MainActivity.audioService?.setSelectedCueIndex(firstNewCueIndex)
        }
    }

    /**
     * Creates a new cue of a particular type based on user selection.
     *
     * @param cueType Type of cue to create.
     */
    private fun createNewCue(cueType: String, fileName: String?) {

        // Can only create new cues if there is a list to hold them and the app version allows this many cues.
        val currentShowId = this@MainActivity.prefsHelper.currentShowId
        if (!currentShowId.isNullOrEmpty()) {
            // Room must remain for one more cue under the current product. Otherwise an upgrade is
            // offered.
            if (this.billingHelper.okToAddCues(this.stateManager.cueList.size, 1)) {
                val cue = CueHelper.getNewCue(
                    this@MainActivity.applicationContext, cueType, fileName,
                    this@MainActivity.stateManager.cueList.size, this.viewModel.selectedCue, this.selectedCueIndex
                )
                val intent = Intent(this@MainActivity, CueEditActivity::class.java)
                intent.putExtra(CUE_KEY, cue)
                this.requestCreateCue.launch(intent)
            } else {
                this.billingHelper.askAboutUnlimited()
            }
        } else {
            QzAlertDialog.newInstance(
                this, R.string.create_new_cue,
                R.string.add_new_cue_instruction, false
            )
                .show(this@MainActivity.supportFragmentManager, null)
        }
    }

    /**
     * Shows confirmation dialog before deleting.
     *
     * @param cue Cue to delete.
     */
    private fun deleteCue(cue: Cue?) {
        if (this.stateManager.showLocked) {
            this.displaySnackBarMessage(R.string.show_is_locked)
            return
        }

        // The cue waits in pendingCue until the confirmation dialog answers with the tag
        // CONFIRM_DELETE_CUE_DIALOG.
        this.viewModel.pendingCue = cue
        YesNoDialog.newInstance(
            getString(R.string.delete_cue),
            getString(R.string.are_you_sure)
        )
            .show(this.supportFragmentManager, CONFIRM_DELETE_CUE_DIALOG)
    }

    /**
     * Executes the actual delete operation after user confirms their action.
     */
    private fun deletePendingCue() {

        val cue = this.viewModel.pendingCue
        if (cue != null) {
            // The player is stopped before the cue leaves the database and the list. Afterwards
            // there is no entry left to find and stop it by.
            this.audioService?.stopPlayer(cue)
            this.viewModel.deleteCue(cue)
            this.stateManager.cueList.remove(cue)
            // pendingCue still holds the deleted cue here, so this check and the message below
            // refer to it.
            if (this.viewModel.pendingCue?.type == Cue.CUE_TYPE_AUDIO) {
                this.listAdapter?.removeAudioCue(cue)
            }

            this.updateCueIndices()
            this.listAdapter?.notifyDataSetChanged()

            // After removal, the old selection may point one past the end. For example, deleting
            // the last of 5 cues while index 4 is selected leaves 4 cues, so index 3 is selected.
            if (this.selectedCueIndex == this.stateManager.cueList.size) {
                this.audioService?.setSelectedCueIndex(this.selectedCueIndex - 1)
            }

            // An empty list resets the service index to 0 and clears selectedCue, so nothing
            // refers to the removed cue.
            if (this.stateManager.cueList.isEmpty()) {
                this.audioService?.setSelectedCueIndex(0)
                this.viewModel.selectedCue = null
            } else if (this.selectedCueIndex >= 0) {
                this.audioService?.setSelectedCueIndex(this.selectedCueIndex)
            }

            val message = String.format(Locale.getDefault(), getString(R.string.cue_deleted_message), this.viewModel.pendingCue?.title)
            this.displaySnackBarMessage(message)
        }
    }

    /**
     * Opens the About screen.
     */
    private fun displayAboutScreen() {
        val aboutIntent = Intent(this, AboutActivity::class.java)
        aboutIntent.putExtra("unlimited_product_key", this.billingHelper.unlimitedOwned)
        this.startActivity(aboutIntent)
    }

    /**
     * Dialog to name and create a new show.
     */
    private fun displayCreateShowDialog() {

        // A new show must fit within the allowed show count. Audio is halted before the name
        // dialog opens.
        if (this.billingHelper.okToAddShow(this.viewModel.showCount)) {
            this.audioService?.stopAllCues(true, -1.0f)   // Halt any audio before loading a new show.
            val createTitle = getString(R.string.new_show_title)
            EditTextDialog.newInstance(createTitle, "")
                .show(this.supportFragmentManager, CREATE_SHOW_DIALOG)
        } else {
            this.billingHelper.askAboutUnlimited()
        }
    }

    /**
     * Opens the settings screen.
     */
    private fun displayPreferencesActivity() {
        val preferencesIntent = Intent(this, SettingsActivity::class.java)
        this.requestPreferences.launch(preferencesIntent)
    }

    /**
     * Displays dialog for renumbering cues, starting from the selected cue's number.
     */
    private fun displayRenumberCuesDialog() {
        this.viewModel.selectedCue?.let { cue ->
            RenumberCuesDialog.newInstance(cue.cueNumber)
                .show(this.supportFragmentManager, RENUMBER_CUES_DIALOG)
        } ?: run {
            UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.error_finding_cue_number)
        }
    }

    /**
     * Creates and shows a Snackbar with the given message.
     *
     * @param message String resource to display inside the Snackbar.
     */
    private fun displaySnackBarMessage(message: Int) {
        UIHelper.displayUserMessage(this.binding.coordinatorLayout, message)
    }

    /**
     * Opens the welcome dialog.
     */
    private fun displayWelcomeDialog() {
        QzAlertDialog.newInstance(
            this.applicationContext, R.string.ready_to_go,
            R.string.welcome_message, false
        )
            .show(this.supportFragmentManager, null)
    }

    /**
     * Opens the cue edit screen.
     *
     * @param cue Cue to edit.
     */
    private fun editCueDetails(cue: Cue?) {

        if (this.stateManager.showLocked) {
            this.displaySnackBarMessage(R.string.show_is_locked)
            return
        }

        // Display conventional edit page.
        this.viewModel.pendingCue = cue
        val intent = Intent(this, CueEditActivity::class.java)
        intent.putExtra(CUE_KEY, cue)
        this.requestEditCue.launch(intent)
    }

    /**
     * Briefly flashes the screen's palette to help the performer notice the user interaction.
     */
    private fun flashScreen() {
        if (this.prefsHelper.flashScreen) {
            this.lifecycleScope.launch {
                this@MainActivity.binding.flashScreenOverlay.visibility = View.VISIBLE
                // The overlay appears for 100 ms. It runs in lifecycleScope, so it is cancelled if
                // the activity is destroyed mid-flash.
                delay(100)
                this@MainActivity.binding.flashScreenOverlay.visibility = View.GONE
            }
        }
    }

    /**
     * Easy access to the main cue list selection.
     *
     * @return The index of the selected cue
     */
    private val selectedCueIndex: Int
        get() = this.audioService?.selectedCueIndex?.value ?: this.prefsHelper.currentCueIndex

    private fun handleBackGesture() {
        // A second back gesture exits only while the "press back again" message is still showing.
        // Dismissing the message clears the flag.
        if (this.viewModel.backPressedOnce) {
            this.finish()
            return
        }

        this.viewModel.backPressedOnce = true

        val callback = object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                super.onDismissed(transientBottomBar, event)
                this@MainActivity.viewModel.backPressedOnce = false
            }
        }

        UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.press_back_again, callback)
    }

    /**
     * Increases number of times the user has clicked Stop All with no audio running.  Resets the
     * counter if Stop All is clicked and audio is running.
     */
    private fun handleStopAllEasterEgg() {
        // Counts consecutive Stop All clicks made while nothing is playing; the 7th offers the skip
        // stop cues feature and starts the count again. Any click while audio is active resets it.
        if (this.stateManager.activeAudioCues.isEmpty()) {
            this.viewModel.stopAllClicks++
            if (this.viewModel.stopAllClicks >= 7) {
                this.viewModel.stopAllClicks = 0
                YesNoDialog.display(
                    this.supportFragmentManager,
                    getString(R.string.enable_skip_stop_cues),
                    getString(R.string.enable_skip_stop_cues_prompt),
                    CONFIRM_ENABLE_SKIP_STOPS
                )
            }
        } else {
            this.viewModel.stopAllClicks = 0
        }
    }

    /**
     * Activates back gesture detection on Android 13 and above.
     */
    private fun initBackGesture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.onBackInvokedDispatcher
                .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                    this.handleBackGesture()
                }
        }
    }

    /**
     * Call this before adapters refresh or show is loaded.
     */
    private fun initCuesDisplay() {
        if (this.viewModel.currentShowId.isEmpty()) {
            this.viewModel.currentShowId = this.prefsHelper.currentShowId
        }

        this.stateManager.cueList.clear()
        this.stateManager.cueList.addAll(this.viewModel.getAllCues(this.viewModel.currentShowId))

        this.populateCueMap()   // For fast cue lookup
        this.stateManager.setShortcuts()   // Load keyboard shortcuts into map

        this.binding.listView.setSelector(R.drawable.list_background_colors)
        // Rows can only be dragged while the show is unlocked.
        this.binding.listView.setDragEnabled(!this.stateManager.showLocked)

        this.binding.listView.setOnItemClickListener { _, _, position, _ ->
            if (position != this.selectedCueIndex) {
                // Tapping the row that is already selected does nothing, so the selected cue is
                // not prepared again.
                this.audioService?.setSelectedCueIndex(position)
            }
        }

        this.binding.listView.setFocusable(false)
        this.binding.listView.setItemsCanFocus(false)

        this.listAdapter = CueListAdapter(
            this,
            this.stateManager.cueList,
            this@MainActivity.prefsHelper.displayTargets
        )
        this.binding.listView.setAdapter(this.listAdapter)

        // Callback when row selections change after dragging.
        this.binding.listView.setDropListener { from: Int, to: Int ->
            if (from != to) {
                try {
                    val adapter = this.listAdapter
                    if (adapter != null) {
                        // The drop is applied to the adapter first. Positions are then rewritten
                        // from the new order, and the selection follows the moved cue through its
                        // updated cueIndex.
                        val item = adapter.getItem(from)
                        adapter.remove(item)
                        adapter.insert(item, to)
                        this.binding.listView.moveCheckState(from, to)

                        this.updateCueIndices()
                        adapter.notifyDataSetChanged()

                        // Keep the same cue selected if moved.
                        this.audioService?.setSelectedCueIndex(this.viewModel.selectedCue?.cueIndex ?: 0)
                    }
                } catch (e: NullPointerException) {
                    UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.an_error_occurred)
                }
            }
        }

        // Automatically select first item.
        if (this.stateManager.cueList.isNotEmpty()) {
            this.binding.listView.setItemChecked(this.selectedCueIndex, true)
            this.audioService?.setSelectedCueIndex(0)
        } else {
            this.audioService?.setSelectedCueIndex(-1)
            // With no cues, the details pane is removed so that it cannot keep showing a cue from
            // the previous show.
            this.supportFragmentManager.findFragmentByTag(CUE_DETAILS_FRAGMENT)?.let {
                this.supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .remove(it)
                    .commit()
            }
        }
    }

    /**
     * Refresh key variables when preferences are changed.
     */
    private fun initPreferences() {
        stateManager.showLocked = prefsHelper.showMode == SHOW_MODE_LOCKED
        viewModel.currentShowId = prefsHelper.currentShowId
        viewModel.currentShowTitle = prefsHelper.currentShowTitle
        shortcutMap = shortcutHelper.shortcuts
    }

    /**
     * Replaces sample show data with newly imported version.
     */
    private fun loadSampleShow() {
        val restored: Boolean
        try {
            // A false result means the restore would exceed the cue limit. Any exception aborts
            // the load.
            restored = BackupHelper.restoreShow(
                this, this.viewModel.mJsonRestore,
                this.billingHelper.unlimitedOwned
            )
        } catch (e: Exception) {
            if (e.localizedMessage != null) {
                this.displaySnackBarMessage(R.string.json_parsing_error)
            }
            return
        }

        if (restored) {
            this.audioService?.setSelectedCueIndex(0)
            this.viewModel.pendingShow?.let {
                this.setCurrentShow(it.showId)
                this.displaySnackBarMessage(R.string.sample_show_loaded)
            }
            this.setShowMode(SHOW_MODE_EDIT)
        } else {
            // Too many cues to restore, ask about upgrade if offered.
            this.displaySnackBarMessage(R.string.cue_limit_message)
            // The upgrade offer appears only when the unlimited product is not already owned.
            if (!this.billingHelper.unlimitedOwned) {
                YesNoDialog.newInstance(
                    getString(R.string.cue_limit),
                    getString(R.string.in_app_message_limits, this.billingHelper.unlimitedSkuPrice)
                )
                    .show(this.supportFragmentManager, "confirm_purchase_unlimited")
            }
        }
    }

    /**
     * Opens the audio files screen.
     */
    private fun manageAudioFiles() {
        val intent = Intent(this, AudioFilesActivity::class.java)
        this.requestFilesList.launch(intent)
    }

    /**
     * Opens the show list screen; a show chosen there is returned as a show ID.
     */
    private fun manageShows() {

        if (this.viewModel.currentShowId.isNotEmpty()) {
            this.audioService?.stopAllCues(false, -1.0f) // Halt any audio before loading a new show.
        }

        val intent = Intent(this, ShowListActivity::class.java)
        this.requestShowID.launch(intent)
    }

    private fun pasteVolumeLevels(cue: Cue?) {
        this.stateManager.copiedLevels?.let { (masterVol, leftVol, rightVol) ->
            cue?.let {
                // pendingCue is set to this cue so that updateCue copies the pasted levels into
                // the in-memory entry.
                this.viewModel.pendingCue = it
                it.masterVolume = masterVol
                it.leftVolume = leftVol
                it.rightVolume = rightVol
                this.updateCue(it)
                this.displaySnackBarMessage(R.string.levels_pasted)
            }
        }
    }

    /**
     * Maps each cue ID to its index in the cue list.
     */
    private fun populateCueMap() {
        // cueMap maps cue ID to list position. It is only valid until the next insert, remove or
        // move, so every such change must rebuild it.
        this.stateManager.cueMap.clear()
        val size = this.stateManager.cueList.size
        for (i in 0 until size) {
            this.stateManager.cueMap[this.stateManager.cueList[i].cueId] = i
        }
        this.stateManager.updateFlicCueMap()
    }

    /**
     * Prepares an audio cue without playing it, after a short delay.
     *
     * @param cue An audio cue.
     */
    private fun prepareAudioCueAfterDelay(cue: Cue) {
        // Preparation runs 100 ms later on the main thread, giving the service time to finish
        // handling the cue's previous player first.
        Handler(Looper.getMainLooper()).postDelayed({
            this.audioService?.prepareAudioCue(cue, false)
        }, 100)
    }

    /**
     * Displays dialog to confirm loading or restoring the sample show.
     */
    private fun requestLoadSampleShow() {

        this.viewModel.mJsonRestore = this.fileHelper.getSampleShowJson(this)

        try {
            // The sample is parsed here only to read its title and decide which prompt to show.
            // The raw JSON is kept in mJsonRestore for loadSampleShow.
            this.viewModel.pendingShow = Gson().fromJson(this.viewModel.mJsonRestore, Show::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            UIHelper.displayUserMessage(
                this.binding.coordinatorLayout,
                getString(R.string.error_reading_sample_show)
            )
            return
        }

        // A sample with no title shows no dialog.
        this.viewModel.pendingShow?.let { show: Show ->
            show.showTitle?.let { title: String ->
                var message = getString(R.string.load_sample_prompt)

                // Determine if sample show needs to be restored.
                val existingSampleShow = this.viewModel.getShowByTitle(title)
                // If a show with the same title already exists, the prompt asks to restore it
                // instead.
                if (existingSampleShow != null) {
                    message = getString(R.string.restore_sample_prompt)
                }

                YesNoDialog.newInstance(getString(R.string.load_sample_show), message)
                    .show(this.supportFragmentManager, CONFIRM_RESTORE_SAMPLE_SHOW_DIALOG)
            }
        }
    }

    private fun requestUnlimitedPurchase() {
        if ("org.valbero.audiocues".contains(".amazon")) {
            UIHelper.displayUserMessage(
                this.binding.coordinatorLayout,
                R.string.already_have_unlimited_features
            )
        } else if (this.billingHelper.hasGooglePlay) {
            if (!this.billingHelper.unlimitedOwned) {
                val message = String.format(
                    getString(R.string.in_app_message_limits),
                    this.billingHelper.unlimitedSkuPrice
                )
                YesNoDialog.newInstance(getString(R.string.all_limits), message)
                    .show(this.supportFragmentManager, "confirm_purchase_unlimited")
            } else {
                UIHelper.displayUserMessage(
                    this.binding.coordinatorLayout,
                    R.string.already_have_unlimited_features
                )
            }
        } else {
            UIHelper.displayUserMessage(
                this.binding.coordinatorLayout,
                getString(R.string.error_play_store_not_found, this.billingHelper.getResponseCodeLabel())
            )
        }
    }

    /**
     * Opens the restore screen, which returns a show ID in its Intent.
     */
    private fun restoreAShow() {
        if (this.billingHelper.okToAddShow(this.viewModel.showCount)) {
            if (this.viewModel.currentShowId.isNotEmpty()) {
                this.audioService?.stopAllCues(
                    false,
                    -1.0f
                ) // Halt any audio before loading a new show.
            }
            val intent = Intent(this, RestoreShowActivity::class.java)
            this.requestShowID.launch(intent)
        } else {
            this.billingHelper.askAboutUnlimited()
        }
    }

    private fun selectCue(index: Int) {
        // A negative index, as set for an empty list, clears nothing and selects nothing.
        if (index >= 0) {
            try {
                // An index past the end of the list is ignored and the current selection is kept.
                this.viewModel.selectedCue = this.stateManager.cueList[index]
            } catch (e: Exception) {
                return
            }
            this.binding.listView.setItemChecked(index, true)
            this.adjustScrollPosition()

            // Prepare an inactive audio cue in the background.
            this.viewModel.selectedCue?.let { cue ->
                if (cue.type == Cue.CUE_TYPE_AUDIO) {
                    // Only idle audio cues are prepared ahead of time. A cue that fails validation
                    // is logged and left unprepared.
                    if (this.stateManager.getCueState(cue.cueId) == CueStateManager.CueState.INACTIVE) {
                        try {
                            CueValidator.validateCue(this, cue, this.viewModel.currentShowTitle)
                            // Preparation runs off the main thread so that selecting a cue does
                            // not block the list.
                            lifecycleScope.launch(Dispatchers.IO) {
                                this@MainActivity.audioService?.prepareAudioCue(cue, false)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }

            this.updateCueDetailsFragment()
            CueStateManager.cueList.let { list ->
                if (list.isNotEmpty()) {
                    this.viewModel.updateZoomedDisplay(list, this.selectedCueIndex)
                }
            }
        }
    }

    /**
     * Switch this to a different Show.
     *
     * @param showId The Show to open and set current preference.
     */
    private fun setCurrentShow(showId: String?) {

        // A null or empty ID shows the empty-show layout. An ID with no matching show changes
        // nothing.
        if (!showId.isNullOrEmpty()) {
            this.viewModel.getShowById(showId)?.let { show ->
                this.viewModel.currentShowId = show.showId
                this.viewModel.currentShowTitle = show.showTitle
                // The show is also stored in preferences, so onCreate and onResume reopen it
                // later.
                this.prefsHelper.currentShowId = show.showId
                this.prefsHelper.currentShowTitle = show.showTitle

                this.title = show.showTitle
                this.setNavHeaderText()

                // This runs after the current show ID is set, because initCuesDisplay loads cues
                // for that ID.
                this.initCuesDisplay()
                this.noShowLayout?.visibility = View.GONE
            }
        } else {
            this.viewModel.currentShowId = ""
            this.viewModel.currentShowTitle = ""
            this.prefsHelper.currentShowTitle = ""
            this.stateManager.cueList.clear()
            this.initCuesDisplay()
            this.noShowLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the current Show title in the navigation drawer header.
     */
    private fun setNavHeaderText() {
        val headerView = this.binding.navView.getHeaderView(0)
        val title = headerView.findViewById<TextView>(R.id.tvCurrentShowTitle)
        title.text = this.viewModel.currentShowTitle
    }

    /**
     * @param newMode one of the show mode strings
     */
    private fun setShowMode(newMode: String) {

        // Zoomed and soundboard modes need at least one cue. When refused, the stored mode is left
        // unchanged.
        if (this.stateManager.cueList.isEmpty() && newMode == SHOW_MODE_ZOOMED) {
            this.displaySnackBarMessage(R.string.zoom_mode_unavailable_with_no_cues)
            return
        } else if (this.stateManager.cueList.isEmpty() && newMode == SHOW_MODE_SOUNDBOARD) {
            this.displaySnackBarMessage(R.string.soundboard_mode_unavailable_with_no_cues)
            return
        }

        // The mode is saved before the adapter check, so it persists even when no show is loaded
        // yet.
        this.prefsHelper.showMode = newMode

        if (this.listAdapter == null) {
            // No show loaded yet.
            QzAlertDialog.newInstance(
                this, R.string.lock_show,
                R.string.lock_instruction, false
            )
                .show(this.supportFragmentManager, null)
        } else {

            // Every mode other than unlocked counts as locked, which disables dragging and
            // editing.
            this.stateManager.showLocked = newMode != SHOW_MODE_EDIT
            this.binding.listView.setDragEnabled(!this.stateManager.showLocked)
            this.listAdapter?.notifyDataSetChanged()
            this.binding.listView.invalidateViews()
            this.invalidateOptionsMenu()

            EventBus.getDefault().post(UpdateControlPanelEvent)

            // Reload the control panel for the new mode.
            val newControls = ControlPanelFragment.newInstance()
            // The control panel is replaced under CONTROL_PANEL_FRAGMENT_TAG, which onKeyDown
            // uses to find it.
            this.supportFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.control_panel_container, newControls, CONTROL_PANEL_FRAGMENT_TAG)
                .commit()

            val containerView = binding.alternateUIContainer
            if (this.prefsHelper.showMode == SHOW_MODE_ZOOMED ||
                this.prefsHelper.showMode == SHOW_MODE_SOUNDBOARD) {

                // Put the correct full-screen alternate interface in place.
                if (this.prefsHelper.showMode == SHOW_MODE_ZOOMED) {
                    this.supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.alternateUIContainer, ZoomedFragment())
                        .commit()
                    this.viewModel.updateZoomedDisplay(this.stateManager.cueList, this.selectedCueIndex)

                } else {    // Soundboard

                    this.viewModel.getAllCues(this.prefsHelper.currentShowId)

                    this.supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.alternateUIContainer, SoundboardFragment())
                        .commit()
                }
                // The alternate container covers the list only in zoomed and soundboard modes and
                // is hidden in all others.
                containerView.visibility = View.VISIBLE
            } else {
                containerView.visibility = View.GONE
            }

            this.updateCueDetailsFragment()
        }
    }

    /**
     * Opens a different Show when selected.
     *
     * @param show Show to open and make current.
     */
    private fun switchShow(show: Show) {
        this.audioService?.stopAllPlayers(false)
        this.setCurrentShow(show.showId)
        this.audioService?.setSelectedCueIndex(0)
        UIHelper.displayUserMessage(this.binding.coordinatorLayout, getString(R.string.switched_to_show, show.showTitle))
    }

    /**
     * Saves the cue, updates the pending in-memory cue and notifies the list adapter that
     * things are different.
     *
     * @param newValues The changed cue.
     */
    private fun updateCue(newValues: Cue?) {
        if (newValues == null) {
            return
        }

        // The database is written first. The changed values are then copied into pendingCue, the
        // instance held in the in-memory list, so the list shows them.
        this.viewModel.updateCue(newValues)
        this.viewModel.pendingCue?.update(newValues)
        this.listAdapter?.notifyDataSetChanged()
        this.viewModel.pendingCue?.let { cue ->

            // Update volume on audio cues as needed.
            this.audioService?.let { service ->
                if (service.isPlaying(cue)) {
                    service.setPlayerVolume(
                        cue.cueId, cue.masterVolume,
                        cue.leftVolume, cue.rightVolume
                    )
                }
            }

            // The cue's shortcut is re-registered because an edit may have changed or cleared it.
            this.stateManager.setShortcut(cue.shortcut, cue.cueId)
            this.viewModel.selectedCue?.let { cueToSelect ->
                if (cue.cueId == cueToSelect.cueId) {
                    this.updateCueDetailsFragment()
                    this.audioService?.prepareAudioCue(cue, false)
                }
            }
        }

        // This mapping is refreshed on every save because the edit may have changed the cue's
        // trigger settings.
        this.stateManager.updateFlicCueMap()
    }

    /**
     * Replaces fragment on right with new one in two-pane mode.
     */
    private fun updateCueDetailsFragment() {
        // The details pane exists only in the two-pane layout, so single-pane mode does nothing
        // here.
        if (this.isTwoPanes) {

            this.findViewById<FragmentContainerView>(R.id.cue_details_container)?.let { detailsPanel ->
                detailsPanel.visibility =
                    if (listOf(SHOW_MODE_ZOOMED, SHOW_MODE_SOUNDBOARD).contains(prefsHelper.showMode)) {

                        // The cue details fragment is not needed in Zoomed or Soundboard mode.
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
            }

            // replace/commit throws IllegalStateException if the activity state has already been
            // saved. In that case the pane keeps its previous fragment.
            try {
                val cueFragment = CueDetailsFragment.newInstance(this.viewModel.selectedCue)
                this.supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.cue_details_container, cueFragment, CUE_DETAILS_FRAGMENT)
                    .commit()
            } catch (e: IllegalStateException) {
                Toast.makeText(this, R.string.an_error_occurred, Toast.LENGTH_SHORT)
                    .show()
                e.printStackTrace()
            }
        }
    }

    /**
     * Given the changes in the cue list order, update the database.
     */
    private fun updateCueIndices() {
        this.listAdapter?.let { adapter ->
            for (i in 0 until adapter.count) {
                // The adapter order is the source of truth. Each cue's cueIndex is set to its
                // adapter position and saved.
                adapter.getItem(i)?.let { cue ->
                    cue.cueIndex = i
                    try {
                        this.viewModel.updateCue(cue)
                    } catch (e: IllegalStateException) {
                        this.displaySnackBarMessage(getString(R.string.an_error_occurred))
                    }
                }
            }
        }

        // cueMap is rebuilt last, from the indices just written.
        this.populateCueMap()
    }

    override fun adjustScrollPosition() {

        // Move scroll position to one after checked.
        Handler(Looper.getMainLooper()).post {
            // The index is read inside the posted runnable, so it is the service value when the
            // message runs, not when it was posted.
            var pos: Int? = this.audioService?.selectedCueIndex?.value
            // Scrolls one row past the checked cue so the next cue stays visible below it. Row 0
            // is the exception and scrolls to the top. For example, with 5 cues and index 2
            // selected the list scrolls to row 3. With index 4 selected, 5 is clamped to 4.
            pos = if (pos == 0) 0 else pos?.plus(1)
            this.binding.listView.smoothScrollToPosition(pos?.coerceAtMost(this.stateManager.cueList.size - 1) ?: 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adjustScrollPosition(event: AdjustScrollPositionEvent) {
        this.adjustScrollPosition()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayAlertDialog(event: DisplayAlertDialogEvent) {
        QzAlertDialog.newInstance(event.title, event.message, false)
            .show(this.supportFragmentManager, null)
    }

    fun displayCueListContextDialog(cueForMenu: Cue?) {
        if (cueForMenu != null) {
            val hasCopiedLevels = this.stateManager.copiedLevels != null
            CueListContextDialog.newInstance(cueForMenu, hasCopiedLevels)
                .show(this.supportFragmentManager, CUE_LIST_CONTEXT_DIALOG)
        }
    }

    /**
     * Displays a message posted as an event.
     *
     * @param event Holds the message text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displaySnackBarMessage(event: DisplayUserMessageEvent) {
        this.displaySnackBarMessage(event.message)
    }

    override fun displaySnackBarMessage(message: String) {
        UIHelper.displayUserMessage(this.binding.coordinatorLayout, message)
    }

    /**
     * Displays the welcome dialog when requested by an event.
     *
     * @param event Unused
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayWelcomeDialog(event: DisplayWelcomeDialogEvent) {
        this.displayWelcomeDialog()
    }

    /**
     * Triggered by an event to provide a visual cue.
     *
     * @param event Unused
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun flashScreen(event: FlashScreenEvent) {
        this.flashScreen()
    }

    /**
     * Callback from Billing Helper.
     *
     * @param success Whether the unlimited product was consumed
     */
    override fun notifyUnlimitedConsumed(success: Boolean) {
        UIHelper.displayUserMessage(
            this.binding.coordinatorLayout,
            getString(R.string.unlimited_consumed, success)
        )
    }

    /**
     * Callback from Billing Helper.
     *
     * @param success True indicates successful purchase
     */
    override fun notifyUnlimitedPurchased(success: Boolean) {
        val message = if (success) {
            R.string.unlimited_successfully_purchased
        } else {
            R.string.purchase_cancelled
        }
        this.displaySnackBarMessage(message)
    }

    /**
     * Implementation from CueListContextDialog.
     *
     * @param selectedAction CueListContextDialog.ACTION_EDIT, for example
     * @param cueForMenu     The Cue the user has tapped and held to get the context menu
     */
    override fun onContextDialogSelect(selectedAction: String, cueForMenu: Cue) {
        if (selectedAction == CueListContextDialog.ACTION_EDIT) {
            this.editCueDetails(cueForMenu)
        } else if (selectedAction == CueListContextDialog.ACTION_DUPLICATE) {
            // A duplicate counts against the cue limit like any new cue.
            if (this.billingHelper.okToAddCues(this.stateManager.cueList.size, 1)) {
                try {
                    this.createCue(cueForMenu.clone())
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                    e.message?.let { msg ->
                        this.displaySnackBarMessage(msg)
                    }
                }
            } else {
                this.billingHelper.askAboutUnlimited()
            }
        } else if (selectedAction == CueListContextDialog.ACTION_DELETE) {
            this.deleteCue(cueForMenu)
        } else if (selectedAction == CueListContextDialog.ACTION_COPY_LEVELS) {
            this.copyVolumeLevels(cueForMenu)
        } else if (selectedAction == CueListContextDialog.ACTION_PASTE_LEVELS) {
            this.pasteVolumeLevels(cueForMenu)
        }
    }

    /**
     * Sets up under-the-hood objects, populates that display and requests any needed focus and
     * navigation.
     *
     * @param savedInstanceState From Android
     */
    public override fun onCreate(savedInstanceState: Bundle?) {

        bi.b(this)

        // Edge-to-edge is enabled before super.onCreate so that the window is configured before
        // any content is attached.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        this.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // fileHelper is assigned asynchronously on the IO dispatcher. Code that reads it
                // must run after this coroutine completes, or the lateinit access throws.
                this@MainActivity.initFileHelper()
            }
        }

        this.viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        this.billingHelper = BillingHelper(this)
        this.shortcutHelper = ShortcutsHelper.getInstance(this)
        this.prefsHelper = PreferencesHelper.getInstance(this)
        this.notificationManager = NotificationManagerCompat.from(this.applicationContext)

        this.initPreferences()

        this.initBackGesture()
        this.volumeControlStream =
            AudioManager.STREAM_MUSIC // Needed to control audio using hardware buttons.

        // Two panes only in landscape, and not in a small multi-window.
        var landscape = this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        try {
            // Two panes are dropped for a landscape window in multi-window mode unless the screen
            // is LARGE or XLARGE. A NORMAL-size tablet split-screen therefore gets the single-pane
            // layout.
            val screenSize = this.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            if (landscape && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                this.isInMultiWindowMode && screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE &&
                screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE
            ) {
                landscape = false
            }
        } catch (ignored: NullPointerException) {
            landscape = false
        }

        // Do not set isTwoPanes to true if user does not want to use that style.
        this.isTwoPanes = landscape && this.prefsHelper.displayTwoPanes
        // Both layouts must contain drawer_layout and the same view IDs, because one
        // ActivityMainBinding binds to whichever layout is inflated.
        this.setContentView(if (this.isTwoPanes) R.layout.activity_main_landscape else R.layout.activity_main)

        this.binding = ActivityMainBinding.bind(this.findViewById(R.id.drawer_layout))
        this.binding.root.isFocusable = false
        this.binding.root.isFocusableInTouchMode = false
        // Child views cannot take focus, so key presses are delivered to onKeyDown here instead of
        // being consumed by a focused list row or button.
        this.binding.root.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        this.noShowLayout = this.findViewById(R.id.no_show_layout)
        this.binding.listView.setMaxScrollSpeed(2.0f)

        ScreenHelper.configureWindowInsets(this.binding.coordinatorLayout)
        ScreenHelper.configureWindowInsets(this.binding.navView)

        try {
            // setSupportActionBar throws if the window already supplies an action bar. Whichever
            // bar is present still gets the home button in the finally block.
            this.setSupportActionBar(this.binding.toolbar)
        } catch (_: IllegalStateException) {
        } finally {
            this.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
            }
        }

        // Bottom playback controls
        this.supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.control_panel_container, ControlPanelFragment.newInstance(), CONTROL_PANEL_FRAGMENT_TAG)
            .commit()

        // Default title...
        this.title = if (this.viewModel.currentShowTitle.isBlank())
            getString(R.string.app_name)
        else this.viewModel.currentShowTitle

        val actionBarDrawerToggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            this.binding.drawerLayout, this.binding.toolbar,
            R.string.open,
            R.string.close
        )
        actionBarDrawerToggle.syncState()
        this.binding.navView.setNavigationItemSelectedListener(this)

        // The permission prompt only applies on API 33 and above, and is offered at most once
        // automatically. Otherwise the drawer item for granting it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !this.notificationManager.areNotificationsEnabled()) {
            if (!this.prefsHelper.askedForNotificationPermission) {
                this.askForNotificationPermission()
            }
        } else {
            val grantPermission = this.binding.navView.menu.findItem(R.id.action_grant_notification_permission)
            grantPermission?.isVisible = false
        }

        this.binding.navView.getHeaderView(0)
            .findViewById<ImageView>(R.id.app_icon)
            .setOnClickListener { this.onCreateAppIconClick() }

        this.noShowLayout?.visibility = View.VISIBLE

        if (this.viewModel.currentShowId.isEmpty()) {
            this.viewModel.currentShowId = this.prefsHelper.currentShowId
        }

        // Initializes key objects and repopulates the cue display from the saved show.
        this.setCurrentShow(this.viewModel.currentShowId)
        // The saved mode is reapplied after the show loads, because setShowMode refuses zoomed and
        // soundboard modes when the cue list is empty.
        this.setShowMode(this.prefsHelper.showMode)

        val packageInfo: PackageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        // The long version code is narrowed to Int to compare with the stored value.
        val newUpdate: Int = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
        val previousUpdate: Int = this.prefsHelper.lastUpdate

        // A stored value of 0 means first launch and shows the welcome dialog. A higher installed
        // code means an upgrade and shows the release notes.
        if (previousUpdate == 0) {
            this.displayWelcomeDialog()
        } else if (previousUpdate < newUpdate) {
            MainHelper.displayReleaseNotes(this, packageInfo.versionName)
        }

        // The stored code is overwritten whenever it differs, including a lower installed code,
        // which shows no notes.
        if (previousUpdate != newUpdate) {
            this.prefsHelper.lastUpdate = newUpdate
        }

        // Reopen the zoomed display on the saved cue.
        if (this.prefsHelper.showMode == SHOW_MODE_ZOOMED) {

            CueStateManager.cueList.let { list ->
                if (list.isNotEmpty()) {
                    // The zoomed display is refreshed 100 ms later at the saved cue index, once
                    // the fragments set up above have had a chance to attach.
                    Handler(Looper.getMainLooper()).postDelayed({
                        this.viewModel.updateZoomedDisplay(list, this.prefsHelper.currentCueIndex)
                    }, 100)
                }
            }
        }
    }

    private fun onCreateAppIconClick() {

        // Counts clicks on the app icon so the user can cancel their unlimited product.
        this.viewModel.appIconClicks++
        if (this.viewModel.appIconClicks >= 7) {
            this.viewModel.appIconClicks = 0
            this.binding.drawerLayout.closeDrawers()
            YesNoDialog.newInstance(
                getString(R.string.cancel_unlimited_product),
                getString(R.string.are_you_sure)
            )
                .show(this.supportFragmentManager, "confirm_cancel_unlimited")
        }
    }

    /**
     * The static menu is inflated here and any dynamic updates are made.
     *
     * @param menu The static menu object.
     * @return True, providing inflation success.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_main, menu)

        // Configure the dynamic menu display based on current app settings.
        val menuSelectMode = menu.findItem(R.id.action_select_mode)
        val menuCreateCue = menu.findItem(R.id.action_add_cue)
        val menuRenumberCues = menu.findItem(R.id.action_renumber_cues)
        val menuStopAll = menu.findItem(R.id.action_stop_all)

        // A mode string not listed here leaves the menu items as inflated.
        when (this.prefsHelper.showMode) {
            SHOW_MODE_LOCKED -> {
                menuSelectMode.setIcon(R.drawable.ic_mode_locked_white)
                menuCreateCue.isVisible = false
                menuRenumberCues.isVisible = false
                menuStopAll.isVisible = true
            }
            SHOW_MODE_EDIT -> {
                menuSelectMode.setIcon(R.drawable.ic_mode_edit_white)
                menuCreateCue.isVisible = true
                menuRenumberCues.isVisible = true
                menuStopAll.isVisible = true
            }
            SHOW_MODE_RUN -> {
                menuSelectMode.setIcon(R.drawable.ic_mode_run_white)
                menuCreateCue.isVisible = false
                menuRenumberCues.isVisible = false
                menuStopAll.isVisible = false
            }
            SHOW_MODE_ZOOMED -> {
                menuSelectMode.setIcon(R.drawable.ic_mode_zoomed_white)
                menuCreateCue.isVisible = false
                menuRenumberCues.isVisible = false
                menuStopAll.isVisible = false
            }
            SHOW_MODE_SOUNDBOARD -> {
                menuSelectMode.setIcon(R.drawable.ic_mode_soundboard_white)
                menuCreateCue.isVisible = false
                menuRenumberCues.isVisible = false
                menuStopAll.isVisible = false
            }
        }

        return true
    }

    /**
     * An audio cue has stopped and reported back, so the entire list is refreshed.
     *
     * @param event The non-nullable cueId that has completed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCueComplete(event: CueCompleteEvent) {
        this.listAdapter?.notifyDataSetChanged()
        this.stateManager.removeActiveAudioCue(event.cueId)
        // If the selected audio cue finishes on its own, it is prepared again so Go can replay it.
        this.stateManager.cueMap[event.cueId]?.let { index ->

            // If a cue stops playing by itself, and the cue is selected, reset it.
            this.viewModel.selectedCue?.let { selectedCue ->
                if (this.selectedCueIndex == index && selectedCue.type == Cue.CUE_TYPE_AUDIO) {
                    this.prepareAudioCueAfterDelay(selectedCue)
                }
            }
        }
    }

    /**
     * Received during countdown of awaiting delayed cue playback.
     *
     * @param event Needs to know the cue's ID so we can lookup in its in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelayedCueProgress(event: DelayProgressEvent) {
        // Copies the countdown onto the list instance so its row can show the remaining delay.
        this.stateManager.cueMap[event.cue.cueId]?.let { index ->
            this.stateManager.cueList[index].delayRemaining = event.cue.delayRemaining
            this.listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Implementation from EditTextDialog.  Validates the title, then adds the new show to the
     * database and offers to switch to it.
     *
     * @param title   The inserted show title.
     * @param tag     Request ID.
     */
    override fun onEditTextDialogOK(title: String, tag: String?) {
        if (tag == CREATE_SHOW_DIALOG) {
            try {
                // An invalid title stops the process before anything is saved.
                ShowValidator.validateShowTitle(this, title)
            } catch (e: RuntimeException) {
                QzAlertDialog.newInstance(
                    getString(R.string.show_title_error),
                    e.message ?: getString(R.string.unknown_exception), false
                )
                    .show(this.supportFragmentManager, null)
                return
            }

            // Save in database if user hasn't used an invalid Show title.
            val newShow = Show()
            newShow.showId = UUID.randomUUID().toString()
            newShow.showTitle = title
            // The show is saved before its folder is made. A folder failure is only reported, and
            // the saved show remains.
            this.viewModel.createShow(newShow)

            try {
                this.fileHelper.requireAppStorageDirectory(title)   // Make physical folders for media files.
            } catch (ex: FileSystemException) {
                QzAlertDialog.newInstance(
                    getString(R.string.an_error_occurred),
                    ex.message ?: getString(R.string.unknown_exception), false
                )
                    .show(this.supportFragmentManager, null)
            }

            // Remember the new show so we can switch to it.
            this.viewModel.newShowId = newShow.showId
            YesNoDialog.newInstance(
                String.format(getString(R.string.show_created), newShow.showTitle),
                getString(R.string.switch_to_new_show_prompt)
            )
                .show(this.supportFragmentManager, SWITCH_NEW_SHOW_DIALOG)
        }
    }

    /**
     * A file import is complete.  The user should see a snack bar on their UI from the main thread.
     *
     * @param event Non-null String filename of newly-imported file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileImportComplete(event: FileImportCompleteEvent) {
        UIHelper.displayUserMessage(this.binding.coordinatorLayout, getString(R.string.file_import_complete, event.fileName))
    }

    /**
     * After user taps a shortcut button...
     *
     * @param keyCode  The device-specific event code
     * @param keyEvent The event to handle.
     */
    override fun onKeyDown(
        keyCode: Int,
        keyEvent: KeyEvent
    ): Boolean {

        // Ignore repeating keys while triggered shortcut acts on the same cue.
        if (keyEvent.repeatCount > 0) {
            // Only the first press of a key counts, so holding a key cannot fire a cue or a stop
            // repeatedly.
            return false
        }

        // Volume keys don't flash the screen.
        if (!listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN).contains(keyCode)) {
            this.flashScreen()
        }

        // A user-assigned shortcut wins over every built-in key below. If the assigned cue is not
        // in cueMap, the key is reported as unhandled. controlBar is looked up by the tag that
        // setShowMode uses when it replaces the control panel. If it is absent, the matching keys
        // are consumed with no effect.
        val controlBar: ControlPanelFragment? = this.supportFragmentManager.findFragmentByTag(CONTROL_PANEL_FRAGMENT_TAG) as ControlPanelFragment?
        if (this.stateManager.isShortcutAssigned(keyCode)) {

            // Try to run an assigned cue...
            val cueId: String? = this.stateManager.getShortcutCueId(keyCode)
            if (cueId != null) {
                this.stateManager.cueMap[cueId]?.let { index ->
                    val cue = this.stateManager.cueList[index]
                    this.audioService?.runCue(cue)
                    return true
                }
            }
            return false
        }

        // Handle preassigned functions...
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && keyCode == KeyEvent.KEYCODE_BACK) {

            this.handleBackGesture()
            // On API 33 and above, back arrives through the callback registered in
            // initBackGesture.
            return true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == this.shortcutMap[ShortcutsHelper.PREVIOUS_CUE]) {

            if (this.prefsHelper.showMode != SHOW_MODE_SOUNDBOARD) {
                // In soundboard mode, up and down are still consumed but do not move the
                // selection.
                if (this.selectedCueIndex > 0) {
                    this.audioService?.setSelectedCueIndex(this.selectedCueIndex - 1)
                }
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == this.shortcutMap[ShortcutsHelper.NEXT_CUE]) {

            if (this.prefsHelper.showMode != SHOW_MODE_SOUNDBOARD) {
                // The selection stops at the last cue and does not wrap.
                if (this.selectedCueIndex < this.stateManager.cueList.size - 1) {
                    this.audioService?.setSelectedCueIndex(this.selectedCueIndex + 1)
                }
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == this.shortcutMap[ShortcutsHelper.GO_BUTTON]) {
            this.audioService?.onGoButtonClick()
            return true
        } else if (keyCode == this.shortcutMap[ShortcutsHelper.STOP_CURRENT]) {
            controlBar?.onStopClick()
            return true
        } else if (keyCode == this.shortcutMap[ShortcutsHelper.REPLAY_10]) {
            controlBar?.onReplayClick()
            return true
        } else if (keyCode == this.shortcutMap[ShortcutsHelper.FORWARD_10]) {
            controlBar?.onForwardClick()
            return true
        } else if (keyCode == this.shortcutMap[ShortcutsHelper.PLAY_PAUSE]) {
            controlBar?.onPauseClick()
            return true
        } else if (keyCode == this.shortcutMap[ShortcutsHelper.RESTART]) {
            controlBar?.onRestartClick()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_Q && keyEvent.isCtrlPressed) {
            this.audioService?.stopAllCues(true, -1.0f)
            return true
        } else if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == this.shortcutMap[ShortcutsHelper.STOP_ALL]) {
            this.audioService?.stopAllCues(true, -1.0f)
            return true
        } else if (keyCode == KeyEvent.KEYCODE_E && keyEvent.isCtrlPressed && this.viewModel.selectedCue != null) {
            // Edit and delete shortcuts act only in unlocked mode, but the key is consumed in
            // every mode once a cue is selected.
            if (this.prefsHelper.showMode == SHOW_MODE_EDIT) {
                this.editCueDetails(this.viewModel.selectedCue)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_B && keyEvent.isCtrlPressed) {
            this.backupCurrentShow()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.isCtrlPressed && this.viewModel.selectedCue != null) {
            if (this.prefsHelper.showMode == SHOW_MODE_EDIT) {
                this.deleteCue(this.viewModel.selectedCue)
            }
            return true
        }

        return false // keyEvent not handled here.
    }

    /**
     * Directs all navigation drawer selections.
     *
     * @param item The menu item the user has selected.
     * @return True if an action is performed, false otherwise.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // The drawer closes for every selection, including ids not handled here.
        this.binding.drawerLayout.closeDrawers()
        when (item.itemId) {
            R.id.action_manage_files -> this.manageAudioFiles()
            R.id.action_backup_show -> this.backupCurrentShow()
            R.id.action_choose_show -> this.chooseShowFromPickerDialog()
            R.id.action_add_show -> this.displayCreateShowDialog()
            R.id.action_restore_show -> this.restoreAShow()
            R.id.action_manage_shows -> this.manageShows()
            R.id.action_load_sample -> this.requestLoadSampleShow()
            R.id.action_settings -> this.displayPreferencesActivity()
            R.id.action_purchase_unlimited -> this.requestUnlimitedPurchase()
            R.id.action_about -> this.displayAboutScreen()
            R.id.action_review_app -> UIHelper.rateThisApp(this)
            R.id.action_user_guide -> MainHelper.viewUserGuide(this.applicationContext)
            R.id.action_release_notes -> MainHelper.displayReleaseNotes(this)
            R.id.action_grant_notification_permission -> {
                if (this.notificationManager.areNotificationsEnabled()) {
                    this.displaySnackBarMessage(R.string.notification_permission_already_granted)
                } else {
                    this.askForNotificationPermission()
                }
            }

            else -> return false
        }

        return true
    }

    /**
     * Any item selected from the menu can trigger an action to happen immediately.
     *
     * @param item The item the user has tapped on.
     * @return boolean indicating whether this needs further processing.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_stop_all -> {

                // No show open: explain what Stop All does.
                if (this.viewModel.currentShowId.isEmpty()) {
                    QzAlertDialog.newInstance(
                        this, R.string.stop_all,
                        R.string.stop_all_instruction, false
                    )
                        .show(this@MainActivity.supportFragmentManager, null)
                } else {
                    this.handleStopAllEasterEgg()
                    this.audioService?.stopAllCues(true, -1.0f)
                }
            }

            R.id.new_cue_audio -> this.createNewCue(Cue.CUE_TYPE_AUDIO, null)
            R.id.new_cue_fade -> this.createNewCue(Cue.CUE_TYPE_FADE, null)
            R.id.new_cue_pause_play -> this.createNewCue(Cue.CUE_TYPE_PAUSE_PLAY, null)
            R.id.new_cue_stop -> this.createNewCue(Cue.CUE_TYPE_STOP, null)
            R.id.new_cue_go_to -> this.createNewCue(Cue.CUE_TYPE_GO_TO, null)
            R.id.action_set_mode_locked -> this.setShowMode(SHOW_MODE_LOCKED)
            R.id.action_set_mode_unlocked -> this.setShowMode(SHOW_MODE_EDIT)
            R.id.action_set_mode_run -> this.setShowMode(SHOW_MODE_RUN)
            R.id.action_set_mode_zoomed -> this.setShowMode(SHOW_MODE_ZOOMED)
            R.id.action_set_mode_soundboard -> this.setShowMode(SHOW_MODE_SOUNDBOARD)
            R.id.action_renumber_cues -> {
                if (this.viewModel.currentShowId.isEmpty() || this.stateManager.cueList.isEmpty()) {
                    UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.renumbers_cues_prompt)
                } else {
                    this.displayRenumberCuesDialog()
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Lets the audio service stop if it is idle.
     */
    override fun onPause() {
        super.onPause()
        // Gives the service a chance to stop when nothing is playing once the screen is no longer
        // in front.
        this.audioService?.stopIfIdle()
    }

    /**
     * A previously-started cue has successfully readied its player and can inform the user how long
     * it will run.
     *
     * @param event The incoming audio cue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerPrepared(event: CuePreparedEvent) {
        this.stateManager.cueMap[event.cueId]?.let { index ->
            val cue = this.stateManager.cueList[index]
            // A non-positive duration from the player keeps the duration already stored.
            if (event.duration > 0) {
                cue.duration = event.duration.toFloat()
            }
            this.listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * User has asked to renumber cues using the values provided in the dialog.
     *
     * @param fromStart if true, start from the first cue.
     * @param newNumber The number to assign to the first cue
     */
    override fun onRenumberCuesDialogOK(fromStart: Boolean, newNumber: Int) {

        // Renumbering starts at the first cue or at the selected one. Go-button cues take
        // consecutive numbers, and every other cue is labelled with the auto string. For example,
        // starting at 10 over Go, automatic and Go cues gives 10, the auto string and 11.
        val startEvalFrom = if (fromStart) 0 else this.selectedCueIndex
        var valueToInsert = newNumber

        try {
            for (i in startEvalFrom until this@MainActivity.stateManager.cueList.size) {
                val cue: Cue = this@MainActivity.stateManager.cueList[i]
                if (cue.triggerType == TriggerType.ON_GO_BUTTON.dbValue) {
                    cue.cueNumber = valueToInsert.toString()
                    valueToInsert++
                } else {    // Automatic cue; do not number
                    cue.cueNumber = getString(R.string.auto)
                }
                // Every cue from the starting point is saved, including the ones relabelled as
                // automatic.
                this@MainActivity.viewModel.updateCue(cue)
            }
        } catch (ignored: ArrayIndexOutOfBoundsException) {
            UIHelper.displayUserMessage(this@MainActivity.binding.coordinatorLayout, R.string.an_error_occurred)
        }

        this@MainActivity.listAdapter?.notifyDataSetChanged()
        this@MainActivity.updateCueDetailsFragment()
    }

    /**
     * Refresh the UI. Also provides a chance to reactivate screen display settings.
     */
    public override fun onResume() {
        super.onResume()

        ScreenHelper.configureImmersiveDisplay(this, this.prefsHelper.immersiveDisplay)
        ScreenHelper.configureNightMode(this)

        this.listAdapter?.notifyDataSetChanged()

        // Start the audio service using the appropriate method.
        val serviceIntent = Intent(this, QzService::class.java)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, a service started from the app must be started as a foreground
                // service. The call throws IllegalStateException when starting it is not allowed.
                this.startForegroundService(serviceIntent)
            } else {
                this.startService(serviceIntent)
            }
        } catch (ex: IllegalStateException) {
            UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.an_error_occurred)
        }

        this.viewModel.currentShowTitle = this.prefsHelper.currentShowTitle

        if (this.viewModel.currentShowTitle.isEmpty()) {
            this.setTitle(R.string.app_name)
        } else {
            this.title = this.viewModel.currentShowTitle
        }
    }

    /**
     * Callback from the dialog that lets the user navigate to a different Show.
     *
     * @param selectedShow The Show the user picked.
     * @param tag Request ID
     */
    override fun onShowSelect(
        selectedShow: Show,
        tag: String?
    ) {
        if (tag == SWITCH_TO_SHOW_DIALOG) {
            this.switchShow(selectedShow)
        }
    }

    /**
     * Registers for events and binds to the background audio service.
     */
    override fun onStart() {
        super.onStart()
        // Event delivery is limited to the started state. onStop unregisters, so events posted
        // while the activity is stopped are not delivered here.
        EventBus.getDefault().register(this)
        val serviceIntent = Intent(this, QzService::class.java)
        this.bindService(serviceIntent, this.audioServiceConn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Stops the activity and unbinds from the background audio service.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // The index is saved while the service reference is still set. When audioService is null,
        // selectedCueIndex falls back to this stored value.
        this.prefsHelper.currentCueIndex = this.selectedCueIndex
        this.unbindService(this.audioServiceConn)
    }

    /**
     * User clicked on a cue's volume button
     *
     * @param cueId The database ID of the cue the user selected.
     */
    override fun onVolumeButtonClick(cueId: String) {
        try {

            this.stateManager.cueMap[cueId]?.let { i ->
                val cue = this.stateManager.cueList[i]
                VolumeDialog.newInstance(
                    cue.cueId,
                    cue.cueNumber,
                    cue.title,
                    cue.masterVolume,
                    cue.leftVolume,
                    cue.rightVolume
                )
                    .show(this.supportFragmentManager, VOLUME_DIALOG)
            }
        } catch (ex: NullPointerException) {
            UIHelper.displayUserMessage(this, R.string.an_error_occurred)
            ex.printStackTrace()
        }
    }

    /**
     * Invoked from the volume dialog; forwards the new levels to the playing cue and updates the
     * in-memory cue.
     *
     * @param cueId The cue with volume to change
     * @param masterVolumeValue Master volume
     * @param leftVolumeValue Left volume
     * @param rightVolumeValue Right volume
     */
    override fun onVolumeChangeFromDialog(
        cueId: String,
        masterVolumeValue: Int,
        leftVolumeValue: Int,
        rightVolumeValue: Int
    ) {
        this.audioService?.setPlayerVolume(
            cueId, masterVolumeValue,
            leftVolumeValue, rightVolumeValue
        )

        // This applies while the slider moves: the playing cue and the in-memory cue change, but
        // nothing is written to the database until the dialog closes.
        this.stateManager.cueMap[cueId]?.let { index ->
            this.stateManager.cueList[index].setVolume(
                masterVolumeValue, leftVolumeValue,
                rightVolumeValue
            )

            this.viewModel.selectedCue?.let { selectedCue ->
                if (this.isTwoPanes && cueId == selectedCue.cueId) {
                    selectedCue.setVolume(masterVolumeValue, leftVolumeValue, rightVolumeValue)
                    try {
                        (this.supportFragmentManager.findFragmentByTag(CUE_DETAILS_FRAGMENT) as CueDetailsFragment?)
                            ?.updateVolumeDisplay(masterVolumeValue, leftVolumeValue, rightVolumeValue)
                    } catch (ex: NullPointerException) {
                        // Do not update fragment.
                    }
                }
            }
        }
    }

    /**
     * Saves the volume levels chosen in the dialog when it closes.
     *
     * @param cueId The cue whose volume is to be set.
     * @param masterVolumeValue Master volume
     * @param leftVolumeValue Left volume
     * @param rightVolumeValue Right volume
     */
    override fun onVolumeDialogClose(
        cueId: String,
        masterVolumeValue: Int,
        leftVolumeValue: Int,
        rightVolumeValue: Int
    ) {

        // The cue is reloaded from the database and the final levels are set on it. updateCue then
        // saves them and copies them into the list instance.
        this.viewModel.pendingCue = this.viewModel.getCueById(cueId)
        this.viewModel.pendingCue?.let {
            it.masterVolume = masterVolumeValue
            it.leftVolume = leftVolumeValue
            it.rightVolume = rightVolumeValue

            // Stores the volume settings in the database.
            this.updateCue(it)
        }
    }

    /**
     * Reapplies the immersive display setting when the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive setting is reapplied on regaining focus, because dialogs and other windows
        // can bring the system bars back.
        if (hasFocus) {
            ScreenHelper.configureImmersiveDisplay(this, this.prefsHelper.immersiveDisplay)
        }
    }

    /**
     * Implementation from the Yes/No dialog.
     *
     * @param response True if the user confirmed.
     */
    override fun onYesNoDialogResponse(response: Boolean, tag: String?) {
        // Only a confirmed answer with a tag acts. A "no" or a dismissal does nothing.
        if (response && tag != null) {
            when (tag) {
                CONFIRM_RESTORE_SAMPLE_SHOW_DIALOG -> this.loadSampleShow()
                CONFIRM_DELETE_CUE_DIALOG -> this.deletePendingCue()
                CONFIRM_ENABLE_SKIP_STOPS -> {
                    this.prefsHelper.skipStopsEnabled = true
                    UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.skip_stop_cues_feature_activated)
                }
                "confirm_purchase_unlimited" -> this.billingHelper.purchaseUnlimitedProduct(this)
                "confirm_cancel_unlimited" -> this.billingHelper.consumeUnlimitedPurchase()
                CONFIRM_OFFER_GRANT_PERMISSION -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!this.notificationManager.areNotificationsEnabled()) {
                            this.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            UIHelper.displayUserMessage(
                                this.binding.coordinatorLayout,
                                R.string.notification_permission_granted
                            )
                        }
                    } else {
                        UIHelper.displayUserMessage(
                            this.binding.coordinatorLayout,
                            R.string.notification_permission_granted
                        )
                    }
                }
                SWITCH_NEW_SHOW_DIALOG -> {

                    // Stop any playback.
                    this.audioService?.stopAllCues(false, -1.0f)
                    this.audioService?.setSelectedCueIndex(0)

                    // Reset data objects.
                    this.stateManager.cueList.clear()
                    this.stateManager.cueMap.clear()
                    this.viewModel.selectedCue = null

                    // Transition to new show.  This should force an update of the visible list.
                    try {
                        this.setCurrentShow(this.viewModel.newShowId)
                        this.setShowMode(SHOW_MODE_EDIT)
                    } catch (ex: Exception) {
                        UIHelper.displayUserMessage(this.binding.coordinatorLayout, R.string.an_error_occurred)
                    }
                }
            }
        }
    }

    /**
     * Callback from the zoomed display as a result of user tapping the down cue button.
     */
    override fun onZoomedDownButtonClicked() {
        // The bounds match the keyboard up and down handling: selection never moves past either
        // end of the list.
        if (this.selectedCueIndex < this.stateManager.cueList.size - 1) {
            this.audioService?.setSelectedCueIndex(this.selectedCueIndex + 1)
        }
    }

    /**
     * Callback from the zoomed display as a result of user tapping the up cue button.
     */
    override fun onZoomedUpButtonClicked() {
        if (this.selectedCueIndex > 0) {
            this.audioService?.setSelectedCueIndex(this.selectedCueIndex - 1)
        }
    }

    // MAIN_ORDERED always queues delivery on the main thread, so the poster is never blocked and
    // refreshes run in posting order.
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun refreshDisplay(event: RefreshDisplayEvent) {
        this.listAdapter?.notifyDataSetChanged()
        if (event.prepareCurrentCue) {
            this.viewModel.selectedCue?.let { cue ->
                if (cue.type == Cue.CUE_TYPE_AUDIO) {
                    this.prepareAudioCueAfterDelay(cue)
                }
            }
        }
    }

    /**
     * Callback from control panel to trigger service to stop all cues.
     *
     * @param prepareCurrentCue Passed on to the service.
     * @param duration Passed on to the service; -1 is used elsewhere in this screen.
     */
    override fun stopAllCues(
        prepareCurrentCue: Boolean,
        duration: Float
    ) {
        this.audioService?.stopAllCues(prepareCurrentCue, duration)
    }
}
