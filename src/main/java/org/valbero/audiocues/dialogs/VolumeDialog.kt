/*
 * Edits the master, left and right volume levels of one cue, sends every change to the hosting
 * activity and reports the final values when Done is pressed. newInstance packs the cue id,
 * number, title and volumes as strings into the arguments. onCreateView parses and clamps the
 * volumes, fills in the title and seek bars, and only then attaches this class as the seek-bar
 * listener. From then on onProgressChanged keeps the three volume fields, the percent labels and
 * the host in step. The Defaults button resets all three levels to 70.
 */
package org.valbero.audiocues.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.DialogVolumeBinding
import java.text.DecimalFormat

private const val CUE_ID_KEY = "cue_id_key"
private const val CUE_NUMBER_KEY = "cue_number_key"
private const val CUE_TITLE_KEY = "cue_title_key"
private const val MASTER_VOLUME_KEY = "master_volume_key"
private const val LEFT_VOLUME_KEY = "left_volume_key"
private const val RIGHT_VOLUME_KEY = "right_volume_key"

/**
 * Used when a volume is missing or not a number, and by the Defaults button.
 */
private const val DEFAULT_VOLUME = 70

class VolumeDialog : DialogFragment(), OnSeekBarChangeListener {

    interface VolumeDialogListener {
        fun onVolumeDialogClose(cueId: String, masterVolume: Int, leftVolume: Int, rightVolume: Int)
        fun onVolumeChangeFromDialog(cueId: String, masterVolume: Int, leftVolume: Int, rightVolume: Int)
    }

    private lateinit var listener: VolumeDialogListener
    private lateinit var binding: DialogVolumeBinding
    private lateinit var cueId: String
    /**
     * The three levels mirror the seek bars once the view is built, and they are the values every
     * listener call receives.
     */
    private var masterVolume = DEFAULT_VOLUME
    private var leftVolume = DEFAULT_VOLUME
    private var rightVolume = DEFAULT_VOLUME

    /**
     * Formats digits followed by a literal percent sign, so 70 displays as "70%".
     */
    private val percentFormatter = DecimalFormat("#0'%'")

    companion object {
        @JvmStatic fun newInstance(
            cueId: String,
            cueNumber: String,
            cueTitle: String,
            masterVolume: Int,
            leftVolume: Int,
            rightVolume: Int
        ): VolumeDialog {
            // Converts the numbers to strings so that both overloads store arguments in one format
            // and go through the same parsing in onCreateView.
            return newInstance(
                cueId, cueNumber, cueTitle,
                masterVolume.toString(), leftVolume.toString(), rightVolume.toString()
            )
        }
        @JvmStatic fun newInstance(
            cueId: String,
            cueNumber: String,
            cueTitle: String,
            masterVolume: String,
            leftVolume: String,
            rightVolume: String
        ): VolumeDialog {
            val dialog = VolumeDialog()
            val args = Bundle()
            args.putString(CUE_ID_KEY, cueId)
            args.putString(CUE_NUMBER_KEY, cueNumber)
            args.putString(CUE_TITLE_KEY, cueTitle)
            args.putString(MASTER_VOLUME_KEY, masterVolume)
            args.putString(LEFT_VOLUME_KEY, leftVolume)
            args.putString(RIGHT_VOLUME_KEY, rightVolume)
            dialog.arguments = args
            return dialog
        }
    }

    private fun displayVolumePercents() {
        binding.masterPercentText.text = percentFormatter.format(masterVolume)
        binding.leftPercentText.text = percentFormatter.format(leftVolume)
        binding.rightPercentText.text = percentFormatter.format(rightVolume)
    }

    private fun initEventHandlers() {  // button click handlers

        // Done Button
        binding.btnDone.setOnClickListener {
            listener.onVolumeDialogClose(cueId, masterVolume, leftVolume, rightVolume)
            dismiss()
        }

        // Default Button
        binding.btnDefaults.setOnClickListener {
            masterVolume = DEFAULT_VOLUME
            leftVolume = DEFAULT_VOLUME
            rightVolume = DEFAULT_VOLUME
            // Setting progress fires onProgressChanged for each bar whose value actually changes,
            // and each of those calls notifies the host. The explicit call below makes sure the
            // host hears the defaults even when all bars were already at 70.
            binding.masterSeekBar.progress = masterVolume
            binding.leftSeekBar.progress = leftVolume
            binding.rightSeekBar.progress = rightVolume
            listener.onVolumeChangeFromDialog(cueId, masterVolume, leftVolume, rightVolume)
        }
    }

    private fun volumeStringToInt(volume: String?): Int {
        try {
            // A null value falls back to the default, and numbers are clamped: "150" gives 100,
            // "-5" gives 0, and text that is not an integer, such as "loud", gives 70.
            return (volume ?: "$DEFAULT_VOLUME").toInt().coerceIn(0..100)
        } catch (e: NumberFormatException) {
            return DEFAULT_VOLUME
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Any failure of the cast is rethrown as a ClassCastException with a new message.
            listener = context as VolumeDialogListener
        } catch (e: Exception) {
            throw ClassCastException("Called from unexpected scope")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // inflate the layout, init data and set listeners
        binding = DialogVolumeBinding.inflate(inflater)
        // binding must be inflated before the click handlers are set, because they use it. The
        // handlers read cueId only when clicked, after it is assigned below.
        initEventHandlers()
        // Touches outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)

        // get passed in data
        cueId = arguments?.getString(CUE_ID_KEY)?:""

        val cueNumber = arguments?.getString(CUE_NUMBER_KEY)
        // A null or blank title is replaced by a placeholder string from the resources.
        val cueTitle = (arguments?.getString(CUE_TITLE_KEY)).run {
            if (this.isNullOrBlank())
                getString(R.string.volume_dialog_no_title)
            else
                this
        }
        val newMasterString = arguments?.getString(MASTER_VOLUME_KEY)
        val newLeftString = arguments?.getString(LEFT_VOLUME_KEY)
        val newRightString = arguments?.getString(RIGHT_VOLUME_KEY)

        masterVolume = volumeStringToInt(newMasterString)
        leftVolume = volumeStringToInt(newLeftString)
        rightVolume = volumeStringToInt(newRightString)

        // pre-populate dialog with passed in data
        binding.cueTitleText.text = String.format("%s - %s", cueNumber, cueTitle)
        // Each bar's progress is set before its listener is attached, so filling the bars does not
        // trigger onProgressChanged or send a change to the host.
        binding.masterSeekBar.progress = masterVolume
        binding.masterSeekBar.setOnSeekBarChangeListener(this)
        binding.leftSeekBar.progress = leftVolume
        binding.leftSeekBar.setOnSeekBarChangeListener(this)
        binding.rightSeekBar.progress = rightVolume
        binding.rightSeekBar.setOnSeekBarChangeListener(this)
        displayVolumePercents()

        // return the inflated layout binding root
        return binding.root
    }


    /**
     * fromUser is ignored, so changes made in code, such as those from the Defaults button, are
     * reported too. A bar with any other id leaves the fields unchanged but still triggers the
     * notification.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.masterSeekBar -> masterVolume = progress
            R.id.leftSeekBar -> leftVolume = progress
            R.id.rightSeekBar -> rightVolume = progress
        }
        // do our text formatting
        displayVolumePercents()
        listener.onVolumeChangeFromDialog(cueId, masterVolume, leftVolume, rightVolume)
    }

    /**
     * These are required by the interface, and no work is done at the start or end of a drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
