/*
 * Manages the audio files of the show whose id and title are stored in preferences, and hands
 * chosen file names back to the caller as an activity result. Picked documents go through
 * importFiles, which enqueues one WorkManager import per file; each FileImportCompleteEvent then
 * reloads the list from the view model. Context-menu and toolbar actions open text or yes/no
 * dialogs, and the dialog tags route each answer back into onEditTextDialogOK or
 * onYesNoDialogResponse. The pending fields carry the chosen file or import batch from a dialog's
 * opening to its answer.
 */
package org.valbero.audiocues.ui.filelist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.ActivityAudioFilesBinding
import org.valbero.audiocues.dialogs.EditTextDialog
import org.valbero.audiocues.dialogs.FileListContextDialog
import org.valbero.audiocues.dialogs.YesNoDialog
import org.valbero.audiocues.model.AudioFile
import org.valbero.audiocues.model.AudioImportInfo
import org.valbero.audiocues.util.AudioFileImportHelper
import org.valbero.audiocues.util.AudioFileImportWorker
import org.valbero.audiocues.util.BillingHelper
import org.valbero.audiocues.util.CONFIRM_ADD_SELECTED_CUES
import org.valbero.audiocues.util.CONFIRM_DELETE_ONE_FILE
import org.valbero.audiocues.util.CONFIRM_DELETE_SELECTED_FILES
import org.valbero.audiocues.util.CONFIRM_SAF_IMPORT
import org.valbero.audiocues.util.CREATE_SELECTED_AUDIO_CUES
import org.valbero.audiocues.util.FILE_LIST_CONTEXT_DIALOG
import org.valbero.audiocues.util.FILE_NAMES_KEY
import org.valbero.audiocues.util.FILE_NAME_KEY
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.FileImportCompleteEvent
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.RENAME_FILE
import org.valbero.audiocues.util.UIHelper

/**
 * The open show's audio files: import, rename, delete, and cues made from them for MainActivity.
 */
class AudioFilesActivity : AppCompatActivity(),
    AudioFileListAdapter.FileListItemListener,
    FileListContextDialog.FileListContextDialogListener,
    EditTextDialog.EditTextDialogListener,
    YesNoDialog.YesNoDialogListener,
    BillingHelper.BillingHelperClient {

    private lateinit var binding: ActivityAudioFilesBinding
    private lateinit var viewModel: AudioFilesViewModel
    private lateinit var billingHelper: BillingHelper
    private lateinit var showId: String
    private lateinit var showTitle: String
    /**
     * File name chosen in the context dialog, read later by the rename and single-delete answers;
     * it stays until the next context choice replaces it.
     */
    private var pendingFileName = ""
    /**
     * Files the show already holds, kept until the replace dialog is answered; each importFiles
     * call overwrites it, so an unanswered earlier batch is dropped.
     */
    private var pendingImports = listOf<AudioImportInfo>()

    /**
     * Registered while the activity is constructed, because the activity result API requires
     * registration before the activity starts. A cancelled picker delivers an empty list, which
     * imports nothing.
     */
    private val pickAudioFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        importFiles(uris)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefsHelper = PreferencesHelper.getInstance(this)
        showId = prefsHelper.currentShowId
        showTitle = prefsHelper.currentShowTitle
        // With no open show there is nothing to list. Returning right after finish() leaves
        // binding and the view model unset; this holds because a finish in onCreate goes straight
        // to onDestroy without running onStart or onStop.
        if (showId.isEmpty()) {
            UIHelper.displayUserMessage(this, R.string.files_no_show_open)
            finish()
            return
        }
        billingHelper = BillingHelper(this)
        binding = ActivityAudioFilesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = showTitle
        binding.fileListView.emptyView = binding.emptyText
        binding.importButton.setOnClickListener { pickAudioFiles.launch(arrayOf("audio/*")) }

        viewModel = ViewModelProvider(this)[AudioFilesViewModel::class.java]
        // Each new list gets a fresh adapter, and the menu is rebuilt so the selection actions
        // match the new list.
        viewModel.fileList.observe(this) { files ->
            binding.fileListView.adapter = AudioFileListAdapter(this, files)
            invalidateOptionsMenu()
        }
        viewModel.errorCondition.observe(this) { e ->
            UIHelper.displayUserMessage(binding.coordinatorLayout, e.message ?: "")
        }
        viewModel.getAudioFiles(showTitle)
    }

    override fun onStart() {
        super.onStart()
        // Completion events arrive only between onStart and onStop, and the subscriber is not
        // sticky, so imports that finish while the screen is stopped bring no refresh here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets the handler touch views and reload the list directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileImportComplete(event: FileImportCompleteEvent) {
        UIHelper.displayUserMessage(binding.coordinatorLayout, getString(R.string.file_import_complete, event.fileName))
        viewModel.getAudioFiles(showTitle)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_audio_files, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val anySelected = selectedFiles().isNotEmpty()
        menu.findItem(R.id.action_create_selected_cues).isVisible = anySelected
        menu.findItem(R.id.action_delete_selected_files).isVisible = anySelected
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val count = selectedFiles().size
        when (item.itemId) {
            R.id.action_create_selected_cues ->
                if (billingHelper.okToAddCues(viewModel.getCueCount(showId), count)) {
                    YesNoDialog.display(supportFragmentManager, getString(R.string.files_create_cues),
                        getString(R.string.files_add_selected_cues, count), CONFIRM_ADD_SELECTED_CUES)
                } else {
                    UIHelper.displayUserMessage(binding.coordinatorLayout, R.string.cue_limit_message)
                }
            R.id.action_delete_selected_files ->
                YesNoDialog.display(supportFragmentManager, getString(R.string.delete),
                    getString(R.string.files_delete_selected, count), CONFIRM_DELETE_SELECTED_FILES)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Selection lives in the selected flag of the AudioFile objects held by the LiveData; before
     * the first load this returns an empty list.
     */
    private fun selectedFiles(): List<AudioFile> = viewModel.fileList.value.orEmpty().filter { it.selected }

    override fun displayContextMenu(audioFile: AudioFile) {
        FileListContextDialog.newInstance(audioFile.fileName).show(supportFragmentManager, FILE_LIST_CONTEXT_DIALOG)
    }

    override fun onFileSelect(audioFile: AudioFile): Boolean {
        // Flips the flag in place instead of posting a new list, so the existing adapter is
        // redrawn and the menu is recomputed.
        audioFile.selected = !audioFile.selected
        (binding.fileListView.adapter as AudioFileListAdapter).notifyDataSetChanged()
        invalidateOptionsMenu()
        return true
    }

    override fun onContextDialogSelect(selected: String, fileName: String?) {
        // A null file name ends the handler without touching pendingFileName. The choice is
        // matched against localized strings, so these labels must equal the dialog's item texts.
        pendingFileName = fileName ?: return
        when (selected) {
            getString(R.string.create_cue) -> {
                // The result Intent's action is the chosen label itself, with the file name as an
                // extra.
                setResult(Activity.RESULT_OK, Intent(selected).putExtra(FILE_NAME_KEY, fileName))
                finish()
            }
            getString(R.string.rename) ->
                EditTextDialog.newInstance(getString(R.string.files_rename_prompt), fileName)
                    .show(supportFragmentManager, RENAME_FILE)
            getString(R.string.delete) ->
                YesNoDialog.display(supportFragmentManager, selected,
                    getString(R.string.files_delete_one, fileName), CONFIRM_DELETE_ONE_FILE)
        }
    }

    override fun onEditTextDialogOK(text: String, tag: String?) {
        // Only rename answers are handled here; validateAudioFileName reports a bad name by
        // throwing, and its message is shown.
        if (tag != RENAME_FILE) return
        try {
            viewModel.validateAudioFileName(text)
        } catch (e: Exception) {
            UIHelper.displayUserMessage(binding.coordinatorLayout, e.message ?: "")
            return
        }
        // If a file with the new name already exists, the rename stops before any file or record
        // changes.
        if (viewModel.fileHelper.audioFileExists(text, showTitle)) {
            UIHelper.displayUserMessage(binding.coordinatorLayout, getString(R.string.files_name_taken, text))
        } else if (viewModel.renameAudioFile(pendingFileName, text, showTitle)) {
            viewModel.updateAudioFileName(pendingFileName, text, showId)
            viewModel.getAudioFiles(showTitle)
        } else {
            UIHelper.displayUserMessage(binding.coordinatorLayout, R.string.files_rename_failed)
        }
    }

    override fun onYesNoDialogResponse(response: Boolean, tag: String?) {
        if (!response) return
        when (tag) {
            // Each confirmation acts on state read now: pendingFileName for one file, the current
            // selection for many.
            CONFIRM_DELETE_ONE_FILE -> viewModel.deleteAudioFile(pendingFileName, showTitle)
            CONFIRM_DELETE_SELECTED_FILES -> viewModel.deleteSelectedFiles(selectedFiles(), showTitle)
            CONFIRM_ADD_SELECTED_CUES -> {
                val fileNames = selectedFiles().map { it.fileName }.toTypedArray()
                // The selected names go back as a string array for the caller to turn into cues,
                // and the screen closes.
                setResult(Activity.RESULT_OK, Intent(CREATE_SELECTED_AUDIO_CUES).putExtra(FILE_NAMES_KEY, fileNames))
                finish()
            }
            // A yes to the replace dialog enqueues every held file over the existing file of the
            // same name.
            CONFIRM_SAF_IMPORT -> pendingImports.forEach(::startImport)
        }
    }

    /**
     * Files of an unsupported type are refused; files whose name the show already holds are
     * copied over it only once the user confirms.
     */
    private fun importFiles(uris: List<Uri>) {
        val refused = mutableListOf<String>()
        // Files that getAudioFileInfo cannot describe are dropped from infos, and their names are
        // collected for one message. For example, if three files are picked and one is unsupported
        // and one already exists, one refusal is shown, one import is enqueued at once and the
        // dialog asks about the third.
        val infos = uris.mapNotNull { uri ->
            AudioFileImportHelper.getAudioFileInfo(this, uri)
                .also { if (it == null) refused.add(FileHelper.getFilenameFromUri(this, uri)) }
        }
        if (refused.isNotEmpty()) {
            UIHelper.displayUserMessage(binding.coordinatorLayout, getString(R.string.files_unsupported, refused.joinToString()))
        }
        val (existing, new) = infos.partition { viewModel.fileHelper.audioFileExists(it.fileName, showTitle) }
        new.forEach(::startImport)
        pendingImports = existing
        if (existing.isNotEmpty()) {
            YesNoDialog.display(supportFragmentManager, getString(R.string.files_replace_title),
                getString(R.string.files_replace, existing.joinToString { it.fileName }), CONFIRM_SAF_IMPORT)
        }
    }

    private fun startImport(info: AudioImportInfo) {
        // Each file becomes its own work request tied to the show title; WorkManager runs the copy
        // outside this activity, so closing the screen does not cancel it.
        WorkManager.getInstance(this).enqueue(AudioFileImportWorker.buildWorkRequest(info, showTitle))
    }

    override fun notifyUnlimitedPurchased(success: Boolean) {}

    override fun notifyUnlimitedConsumed(success: Boolean) {}
}
