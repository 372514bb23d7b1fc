/*
 * The cue lives in CueEditViewModel, and displayCue shows it field by field in the form, hiding
 * the fields that do not apply to the cue's type. Pickers and dialogs report back through the
 * listener methods, which change the cue's target, shortcut or Flic button at once, or fill the
 * start, stop and volume fields. saveCue copies the form back into the cue. It stops with a
 * message on a non-number or a failed validation, and otherwise finishes with the cue as the
 * result. Imported audio files are copied by a WorkManager worker, and the import-complete event,
 * received only between onStart and onStop, refreshes the target's length.
 */
package org.valbero.audiocues.ui.editcue

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import io.flic.flic2libandroid.Flic2Button
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.ActivityCueEditBinding
import org.valbero.audiocues.dialogs.CuePickerDialog
import org.valbero.audiocues.dialogs.FilePickerDialog
import org.valbero.audiocues.dialogs.FlicCueEditDialog
import org.valbero.audiocues.dialogs.ShortcutDialog
import org.valbero.audiocues.dialogs.VolumeDialog
import org.valbero.audiocues.dialogs.WaveformDialog
import org.valbero.audiocues.exceptions.CueValidationException
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.FlicEvent
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.util.AudioFileImportHelper
import org.valbero.audiocues.util.AudioFileImportWorker
import org.valbero.audiocues.util.CUE_KEY
import org.valbero.audiocues.util.CUE_PICKER_DIALOG
import org.valbero.audiocues.util.CueValidator
import org.valbero.audiocues.util.FILE_PICKER_DIALOG
import org.valbero.audiocues.util.FLIC_CUE_EDIT_DIALOG
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.FileImportCompleteEvent
import org.valbero.audiocues.util.FlicHelper
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.SHORTCUT_DIALOG
import org.valbero.audiocues.util.ShortcutsHelper
import org.valbero.audiocues.util.StringHelper
import org.valbero.audiocues.util.UIHelper
import org.valbero.audiocues.util.VOLUME_DIALOG
import org.valbero.audiocues.util.WAVEFORM_DIALOG
import org.valbero.audiocues.util.getParcelableCue

/**
 * Edits the cue passed in "cue_key" and returns it, validated, under the same key with RESULT_OK.
 */
class CueEditActivity : AppCompatActivity(),
    FilePickerDialog.FilePickerDialogListener,
    CuePickerDialog.CuePickerDialogListener,
    WaveformDialog.WaveformDialogListener,
    VolumeDialog.VolumeDialogListener,
    ShortcutDialog.ShortcutDialogListener,
    FlicCueEditDialog.FlicCueEditDialogListener {

    private lateinit var binding: ActivityCueEditBinding
    private lateinit var viewModel: CueEditViewModel
    private lateinit var fileHelper: FileHelper
    /**
     * Reads the view model's cue on every use, so it follows the cue set in onCreate.
     */
    private val cue get() = viewModel.currentCue

    private val requestImport = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@registerForActivityResult
        val info = AudioFileImportHelper.getAudioFileInfo(this, uri)
        // A null info means the chosen document is not taken as an audio file.
        if (info == null) {
            UIHelper.displayUserMessage(this, R.string.not_an_audio_file)
        } else {
            // The copy runs in the background. The file becomes the target at once, and its length
            // is read again when the import-complete event arrives.
            WorkManager.getInstance(this).enqueue(AudioFileImportWorker.buildWorkRequest(info, viewModel.currentShowTitle))
            onFilePickerDialogSelect(info.fileName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityCueEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        fileHelper = FileHelper(this)
        viewModel = ViewModelProvider(this)[CueEditViewModel::class.java]
        // A saved copy keeps the targets, shortcut and Flic button chosen before a recreation.
        viewModel.currentCue = (savedInstanceState ?: intent.extras)?.getParcelableCue(CUE_KEY) ?: Cue()
        // This show title locates audio files for the pickers, the waveform, imports and
        // validation.
        viewModel.currentShowTitle = PreferencesHelper.getInstance(this).currentShowTitle

        displayCue()
        initEvents()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so events posted while the screen is hidden are not
        // received here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * An imported target's length can be read only once the import worker has copied the file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileImportComplete(event: FileImportCompleteEvent) {
        // Imports of other files are ignored; only the current target's length is refreshed.
        if (event.fileName == cue.target) onFilePickerDialogSelect(event.fileName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CUE_KEY, cue)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cue_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            saveCue()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun displayCue() {
        binding.etTitle.setText(cue.title)
        binding.etCueNumber.setText(cue.cueNumber)
        binding.spinTriggerType.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, TriggerType.values())
        binding.spinTriggerType.setSelection(TriggerType.getPositionByDbValue(cue.triggerType))
        binding.etDelay.setText(cue.delay.toString())
        binding.etDuration.setText(cue.duration.toString())
        binding.etFadeInDuration.setText(cue.fadeInDuration.toString())
        binding.etFadeOutDuration.setText(cue.fadeOutDuration.toString())
        binding.etStartTime.setText(cue.startTime.toString())
        binding.etStopTime.setText(cue.stopTime.toString())
        setVolumes(cue.masterVolume, cue.leftVolume, cue.rightVolume)
        // An infinite cue shows the infinite choice and a count of 1, so switching back to a count
        // starts from one play.
        val infinite = cue.loopTimes == Cue.INFINITE_LOOP
        binding.radioGroupPlays.check(if (infinite) R.id.radioInfinite else R.id.radioPlays)
        binding.etLoopTimes.setText(if (infinite) "1" else cue.loopTimes.toString())
        // playNow and stopTarget are stored as 1 or 0.
        binding.cbPlayNow.isChecked = cue.playNow == 1
        binding.cbStopTarget.isChecked = cue.stopTarget == 1
        binding.tvShortcut.text = ShortcutsHelper.getInstance(this).getKeyStrokeName(cue.shortcut)
        binding.tvFlicButton.text = FlicHelper.getEventString(this, cue)
        displayTarget()

        // An audio cue shows the waveform, start and stop, play count, fades, Flic and its
        // read-only length. A fade cue shows an editable duration, the stop-target option and
        // volume. Only a go-to cue shows play-now.
        val audio = cue.type == Cue.CUE_TYPE_AUDIO
        val fade = cue.type == Cue.CUE_TYPE_FADE
        for (view in listOf(binding.waveFormButton, binding.tvDuration, binding.startStopLayout, binding.playTimesGroup,
                binding.fadeInDurationGroup, binding.fadeOutDurationGroup, binding.flicLayout)) {
            view.visibility = if (audio) View.VISIBLE else View.GONE
        }
        binding.durationGroup.visibility = if (audio || fade) View.VISIBLE else View.GONE
        binding.etDuration.visibility = if (fade) View.VISIBLE else View.GONE
        binding.stopTargetGroup.visibility = if (fade) View.VISIBLE else View.GONE
        binding.volumeGroup.visibility = if (audio || fade) View.VISIBLE else View.GONE
        binding.playNowGroup.visibility = if (cue.type == Cue.CUE_TYPE_GO_TO) View.VISIBLE else View.GONE
    }

    /**
     * An audio cue shows its file and the file's length; the other types name their target cue.
     */
    private fun displayTarget() {
        binding.tvTarget.text = when {
            // An audio cue's target is a file name. For the other types it is a cue id or
            // Cue.FADE_ALL.
            cue.type == Cue.CUE_TYPE_AUDIO -> cue.target
            cue.target == Cue.FADE_ALL -> getString(R.string.all_running_cues)
            else -> viewModel.getCueById(cue.target)?.let { StringHelper.getTargetCueLabel(it) }
                ?: getString(R.string.not_assigned)
        }
        // The float length is truncated by toInt before formatting, so 2.9 becomes 2.
        binding.tvDuration.text = StringHelper.formattedTime(cue.duration.toInt())
    }

    private fun setVolumes(master: Int, left: Int, right: Int) {
        binding.etMasterVolume.setText(master.toString())
        binding.etLeftVolume.setText(left.toString())
        binding.etRightVolume.setText(right.toString())
    }

    private fun initEvents() {
        binding.pickerButton.setOnClickListener {
            if (cue.type == Cue.CUE_TYPE_AUDIO) {
                FilePickerDialog.newInstance(viewModel.currentShowTitle).show(supportFragmentManager, FILE_PICKER_DIALOG)
            } else {
                // A go-to cue needs one cue to go to; the others may act on all running cues.
                CuePickerDialog.newInstance(cue.type != Cue.CUE_TYPE_GO_TO).show(supportFragmentManager, CUE_PICKER_DIALOG)
            }
        }
        binding.waveFormButton.setOnClickListener {
            // Start and stop come from the form, not the cue, so unsaved edits are shown. Text
            // that is not a number is sent as 0.
            WaveformDialog.newInstance(
                binding.etTitle.text.toString(), fileHelper.getAudioFile(cue.target, viewModel.currentShowTitle).path,
                binding.etStartTime.text.toString().toFloatOrNull() ?: 0f,
                binding.etStopTime.text.toString().toFloatOrNull() ?: 0f
            ).show(supportFragmentManager, WAVEFORM_DIALOG)
        }
        binding.volumeButton.setOnClickListener {
            // Sends the form's current volume texts. The final values come back through
            // onVolumeDialogClose.
            VolumeDialog.newInstance(
                cue.cueId, binding.etCueNumber.text.toString(), binding.etTitle.text.toString(),
                binding.etMasterVolume.text.toString(), binding.etLeftVolume.text.toString(),
                binding.etRightVolume.text.toString()
            ).show(supportFragmentManager, VOLUME_DIALOG)
        }
        binding.shortcutButton.setOnClickListener {
            ShortcutDialog.newInstance(ShortcutsHelper.RUN_CUE, cue.shortcut).show(supportFragmentManager, SHORTCUT_DIALOG)
        }
        binding.flicButton.setOnClickListener {
            FlicCueEditDialog.newInstance(cue.flicAddress, cue.flicEvent).show(supportFragmentManager, FLIC_CUE_EDIT_DIALOG)
        }
        binding.fadeOutInfoIcon.setOnClickListener {
            UIHelper.displayUserMessage(this, R.string.fade_out_info)
        }
    }

    /**
     * These throw NumberFormatException on empty or non-numeric text, which saveCue turns into a
     * message.
     */
    private fun EditText.float() = text.toString().toFloat()

    private fun EditText.int() = text.toString().toInt()

    private fun saveCue() {
        try {
            // Fields are written into the view model's cue as they are parsed. A failure part-way
            // leaves the earlier fields already changed, while the screen stays open.
            cue.title = binding.etTitle.text.toString()
            cue.cueNumber = binding.etCueNumber.text.toString()
            // The selected spinner position is mapped back through getDbValues, so that list must
            // keep the order of TriggerType.values() used in displayCue.
            cue.triggerType = TriggerType.getDbValues()[binding.spinTriggerType.selectedItemPosition]
            cue.delay = binding.etDelay.float()
            // Only a fade cue takes its duration from the form. An audio cue keeps the length read
            // from its file.
            if (cue.type == Cue.CUE_TYPE_FADE) {
                cue.duration = binding.etDuration.float()
            }
            cue.fadeInDuration = binding.etFadeInDuration.float()
            cue.fadeOutDuration = binding.etFadeOutDuration.float()
            cue.startTime = binding.etStartTime.float()
            cue.stopTime = binding.etStopTime.float()
            cue.setVolume(binding.etMasterVolume.int(), binding.etLeftVolume.int(), binding.etRightVolume.int())
            cue.loopTimes = if (binding.radioInfinite.isChecked) Cue.INFINITE_LOOP else binding.etLoopTimes.int()
            cue.playNow = if (binding.cbPlayNow.isChecked) 1 else 0
            cue.stopTarget = if (binding.cbStopTarget.isChecked) 1 else 0
            // Validation runs on the updated cue. On failure its message is shown and the screen
            // stays open for correction.
            CueValidator.validateCue(this, cue, viewModel.currentShowTitle)
        } catch (e: NumberFormatException) {
            UIHelper.displayUserMessage(this, R.string.values_not_numbers)
            return
        } catch (e: CueValidationException) {
            UIHelper.displayUserMessage(this, e.message ?: "")
            return
        }
        setResult(RESULT_OK, Intent().putExtra(CUE_KEY, cue))
        finish()
    }

    /**
     * Row 0 of the picker is the import prompt: it opens the system picker, whose file is copied
     * into the show and becomes the target.
     */
    override fun onFilePickerDialogSelect(fileName: String) {
        if (fileName == getString(R.string.import_file_prompt)) {
            requestImport.launch(arrayOf("audio/*"))
            return
        }
        cue.target = fileName
        // The length is read from the show's folder. For a file still being imported, it is read
        // again when the import completes.
        cue.duration = fileHelper.getAudioFileDuration(viewModel.currentShowTitle, fileName).toFloat()
        displayTarget()
    }

    override fun onCuePickerDialogSelect(cueId: String) {
        cue.target = cueId
        displayTarget()
    }

    override fun onWaveformDialogOK(startAt: Float, stopAt: Float) {
        binding.etStartTime.setText(startAt.toString())
        binding.etStopTime.setText(stopAt.toString())
    }

    /**
     * Live volume changes are ignored here; only the values given when the dialog closes are kept.
     */
    override fun onVolumeChangeFromDialog(cueId: String, masterVolume: Int, leftVolume: Int, rightVolume: Int) {}

    /**
     * Only the form is updated. The cue takes these volumes when it is saved.
     */
    override fun onVolumeDialogClose(cueId: String, masterVolume: Int, leftVolume: Int, rightVolume: Int) =
        setVolumes(masterVolume, leftVolume, rightVolume)

    override fun onShortcutDialogOK(action: Int, keystroke: Int) {
        // The action argument is not used, since the dialog is opened only for RUN_CUE.
        cue.shortcut = keystroke
        binding.tvShortcut.text = ShortcutsHelper.getInstance(this).getKeyStrokeName(keystroke)
    }

    override fun onFlicCueEditDialogOK(button: Flic2Button?, event: FlicEvent?) {
        // A null button or event clears that part of the assignment to an empty string.
        cue.flicAddress = button?.bdAddr ?: ""
        cue.flicEvent = event?.name ?: ""
        binding.tvFlicButton.text = FlicHelper.getCueFlicEventLabel(this, button, event)
    }
}
