package org.valbero.audiocues.ui.editcue

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2Manager
import io.flic.flic2libandroid.Flic2ScanCallback
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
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
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.PickedFilesProvider
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.databinding.ActivityCueEditBinding
import org.valbero.audiocues.databinding.DialogFlicCueEditBinding
import org.valbero.audiocues.databinding.DialogShortcutEditBinding
import org.valbero.audiocues.databinding.DialogVolumeBinding
import org.valbero.audiocues.databinding.DialogWaveformBinding
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.CueHelper
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.ShortcutsHelper
import org.valbero.audiocues.util.getParcelableCue

@RunWith(RobolectricTestRunner::class)
class CueEditActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val show = Show(showTitle = "Edit Show")
    private val song = Cue(showId = show.showId, cueNumber = "1", title = "Song", target = "a.wav", flicAddress = "", flicEvent = "")
    private lateinit var wav: File
    private lateinit var button: Flic2Button

    private class Editor(val activity: CueEditActivity) {
        val binding: ActivityCueEditBinding = ActivityCueEditBinding.bind(activity.findViewById<View>(R.id.coordinatorLayout)!!)
        fun idle() = AppTestSupport.idle()
        fun <T : DialogFragment> open(button: View, tag: String): T {
            button.performClick()
            idle()
            @Suppress("UNCHECKED_CAST")
            return activity.supportFragmentManager.findFragmentByTag(tag) as T
        }
        fun pick(button: View, tag: String, row: Int) {
            val list = (open<DialogFragment>(button, tag).dialog as AlertDialog).listView
            list.performItemClick(null, row, 0)
            idle()
        }
        fun save() {
            shadowOf(activity).clickMenuItem(R.id.action_save)
            idle()
        }
        fun result(): Cue? = shadowOf(activity).resultIntent?.getParcelableCue("cue_key")
    }

    @Before
    fun fillTheShowAsMainActivityDoes() {
        AppTestSupport.resetProcess()
        QzDataSource(context).apply { open(); createShow(show); createCue(song); close() }
        PreferencesHelper.getInstance(context).apply { currentShowId = show.showId; currentShowTitle = show.showTitle }
        ShortcutsHelper.getInstance(context)
        wav = File(FileHelper(context).requireAppStorageDirectory(show.showTitle), "a.wav")
        val samples = 8000
        wav.writeBytes(ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(samples * 2)
        }.array())
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        CueStateManager.cueList.clear()
        CueStateManager.cueList.add(song)
        CueStateManager.setShortcuts()
        CueStateManager.updateFlicCueMap()
        var paired: Flic2Button? = null
        Flic2Manager.getInstance().startScan(object : Flic2ScanCallback {
            override fun onAskToAcceptPairRequest() {}
            override fun onComplete(result: Int, error: Int, button: Flic2Button?) { paired = button }
            override fun onConnected() {}
            override fun onDiscovered(bdAddr: String) {}
            override fun onDiscoveredAlreadyPairedButton(button: Flic2Button) {}
        })
        AppTestSupport.idle()
        button = paired!!
    }

    private fun edit(cue: Cue) = Editor(
        Robolectric.buildActivity(CueEditActivity::class.java,
            Intent(context, CueEditActivity::class.java).putExtra("cue_key", cue)).setup().get())

    private fun newCue(type: String) = CueHelper.getNewCue(context, type, null, CueStateManager.cueList.size, null, -1)

    @Test
    fun aNewAudioCueTakesItsFileTimesVolumesShortcutAndFlicButtonFromTheDialogs() {
        val editor = edit(newCue(Cue.CUE_TYPE_AUDIO))
        val b = editor.binding
        assertEquals(View.GONE, b.stopTargetGroup.visibility)
        assertEquals(View.GONE, b.playNowGroup.visibility)
        b.etTitle.setText("Rain")
        b.spinTriggerType.setSelection(2)
        b.etDelay.setText("1.5")
        b.etFadeInDuration.setText("2")
        b.radioInfinite.isChecked = true

        editor.pick(b.pickerButton, "file_picker_dialog", 1)
        assertEquals("a.wav", b.tvTarget.text.toString())

        val waveform = DialogWaveformBinding.bind(editor.open<DialogFragment>(b.waveFormButton, "waveform_dialog").requireView())
        repeat(6) { waveform.progressForwardButton.performClick(); editor.idle() }
        waveform.progressBackButton.performClick()
        editor.idle()
        waveform.setStartButton.performClick()
        waveform.stopTimeText.setText("2.5")
        waveform.okButton.performClick()
        editor.idle()

        val volume = DialogVolumeBinding.bind(editor.open<DialogFragment>(b.volumeButton, "volume_dialog").requireView())
        volume.masterSeekBar.progress = 40
        volume.rightSeekBar.progress = 55
        volume.btnDone.performClick()
        editor.idle()

        val shortcut = editor.open<DialogFragment>(b.shortcutButton, "shortcut_dialog")
        shortcut.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R))
        DialogShortcutEditBinding.bind(shortcut.requireView()).btnOk.performClick()
        editor.idle()
        assertEquals(ShortcutsHelper.getInstance(context).getKeyStrokeName(KeyEvent.KEYCODE_R), b.tvShortcut.text.toString())

        val flic = DialogFlicCueEditBinding.bind(editor.open<DialogFragment>(b.flicButton, "flic_cue_edit_dialog").requireView())
        assertEquals(context.getString(R.string.not_assigned), flic.eventSpinner.selectedItem)
        flic.buttonSpinner.setSelection((0 until flic.buttonSpinner.count).first { flic.buttonSpinner.getItemAtPosition(it) == button.name })
        flic.eventSpinner.setSelection(2)
        flic.btnOk.performClick()
        editor.idle()
        assertEquals("${button.name}: On hold", b.tvFlicButton.text.toString())

        editor.save()
        val cue = editor.result()!!
        assertEquals(listOf("Rain", "a.wav", "AFTER_PREVIOUS", 1.5f, 2f, Cue.INFINITE_LOOP),
            listOf(cue.title, cue.target, cue.triggerType, cue.delay, cue.fadeInDuration, cue.loopTimes))
        assertEquals(listOf(0.5f, 2.5f), listOf(cue.startTime, cue.stopTime))
        assertEquals(listOf(40, 70, 55), listOf(cue.masterVolume, cue.leftVolume, cue.rightVolume))
        assertEquals(KeyEvent.KEYCODE_R, cue.shortcut)
        assertEquals(listOf(button.bdAddr, "ON_HOLD"), listOf(cue.flicAddress, cue.flicEvent))
        assertTrue(editor.activity.isFinishing)
    }

    @Test
    fun fadeStopPauseAndGoToCuesTakeTheirTargetFromTheCuePicker() {
        fun create(type: String, row: Int, fill: (ActivityCueEditBinding) -> Unit = {}): Cue {
            val editor = edit(newCue(type))
            assertEquals(View.GONE, editor.binding.waveFormButton.visibility)
            assertEquals(View.GONE, editor.binding.flicLayout.visibility)
            editor.binding.etTitle.setText(type)
            editor.pick(editor.binding.pickerButton, "cue_picker_dialog", row)
            fill(editor.binding)
            editor.save()
            return editor.result()!!
        }

        val fade = create(Cue.CUE_TYPE_FADE, 1) {
            assertEquals("1 - Song", it.tvTarget.text.toString())
            it.etDuration.setText("3")
            it.etMasterVolume.setText("20")
            it.cbStopTarget.isChecked = true
        }
        assertEquals(listOf(song.cueId, 3f, 20, 1), listOf(fade.target, fade.duration, fade.masterVolume, fade.stopTarget))
        val stop = create(Cue.CUE_TYPE_STOP, 0) {
            assertEquals(context.getString(R.string.all_running_cues), it.tvTarget.text.toString())
            assertEquals(View.GONE, it.volumeGroup.visibility)
        }
        assertEquals(Cue.FADE_ALL, stop.target)
        assertEquals(Cue.FADE_ALL, create(Cue.CUE_TYPE_PAUSE_PLAY, 0).target)
        val goTo = create(Cue.CUE_TYPE_GO_TO, 0) {
            assertEquals(View.VISIBLE, it.playNowGroup.visibility)
            it.cbPlayNow.isChecked = true
        }
        assertEquals(listOf(Cue.CUE_TYPE_GO_TO, song.cueId, 1), listOf(goTo.type, goTo.target, goTo.playNow))
    }

    @Test
    fun anEditedCueKeepsItsIdAndItsOwnFlicButtonButNotAnotherCues() {
        song.flicAddress = button.bdAddr
        song.flicEvent = "ON_CLICK"
        CueStateManager.updateFlicCueMap()

        val other = edit(newCue(Cue.CUE_TYPE_AUDIO))
        val taken = DialogFlicCueEditBinding.bind(other.open<DialogFragment>(other.binding.flicButton, "flic_cue_edit_dialog").requireView())
        taken.buttonSpinner.setSelection((0 until taken.buttonSpinner.count).first { taken.buttonSpinner.getItemAtPosition(it) == button.name })
        taken.eventSpinner.setSelection(1)
        taken.btnOk.performClick()
        other.idle()
        assertEquals(context.getString(R.string.flic_already_assigned), taken.statusMessage.text.toString())
        assertTrue(other.activity.supportFragmentManager.findFragmentByTag("flic_cue_edit_dialog") != null)

        val editor = edit(song)
        assertEquals("${button.name}: On click", editor.binding.tvFlicButton.text.toString())
        DialogFlicCueEditBinding.bind(editor.open<DialogFragment>(editor.binding.flicButton, "flic_cue_edit_dialog").requireView())
            .btnOk.performClick()
        editor.idle()
        assertNull(editor.activity.supportFragmentManager.findFragmentByTag("flic_cue_edit_dialog"))
        editor.binding.etTitle.setText("Song 2")
        editor.save()
        val cue = editor.result()!!
        assertEquals(listOf(song.cueId, "Song 2", "a.wav", button.bdAddr, "ON_CLICK"),
            listOf(cue.cueId, cue.title, cue.target, cue.flicAddress, cue.flicEvent))
    }

    @Test
    fun theEditorRefusesEmptyOrNonNumberFieldsAndMissingTargets() {
        fun refusal(cue: Cue, fill: (ActivityCueEditBinding) -> Unit): String {
            val editor = edit(cue)
            fill(editor.binding)
            editor.save()
            assertFalse(editor.activity.isFinishing)
            return ShadowToast.getTextOfLatestToast()
        }
        val numbers = context.getString(R.string.values_not_numbers)
        assertEquals(numbers, refusal(song) { it.etDelay.setText("") })
        assertEquals(numbers, refusal(song) { it.etMasterVolume.setText("loud") })
        assertEquals(numbers, refusal(newCue(Cue.CUE_TYPE_FADE)) { it.etDuration.setText("x") })
        assertEquals(context.getString(R.string.cue_title_not_set), refusal(song) { it.etTitle.setText("") })
        assertEquals(context.getString(R.string.target_audio_file_not_set), refusal(newCue(Cue.CUE_TYPE_AUDIO)) { it.etTitle.setText("New") })
        assertEquals(context.getString(R.string.target_audio_cue_not_set), refusal(newCue(Cue.CUE_TYPE_STOP)) { it.etTitle.setText("Stop") })
    }

    @Test
    fun theImportRowCopiesAPickedFileIntoTheShowAndMakesItTheTargetWithItsLength() {
        Robolectric.setupContentProvider(PickedFilesProvider::class.java, "picked")
        File(context.cacheDir, "b.wav").writeBytes(ByteArray(4))
        val editor = edit(newCue(Cue.CUE_TYPE_AUDIO))
        editor.pick(editor.binding.pickerButton, "file_picker_dialog", 0)
        val request = shadowOf(editor.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(editor.activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://picked/b.wav")))
        // Robolectric's extractor knows a length by path, copied or not: it learns it only after the editor's first look.
        val copy = File(FileHelper(context).getShowStorageDir(show.showTitle), "b.wav")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(copy.path),
            MediaFormat().apply { setLong(MediaFormat.KEY_DURATION, 65_000_000L) }, ByteArray(0))
        editor.idle()
        assertEquals("b.wav", editor.binding.tvTarget.text.toString())

        AppTestSupport.waitUntil { copy.exists() && editor.binding.tvDuration.text.toString() == "01:05" }
        editor.binding.etTitle.setText("B")
        editor.save()
        assertEquals(65_000f, editor.result()!!.duration)
    }
}
