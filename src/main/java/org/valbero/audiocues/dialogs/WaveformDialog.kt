/*
 * Lets the user pick start and stop times, in seconds, on a waveform seek bar for one audio file
 * and reports them to the hosting context. Values passed to newInstance go into the fragment
 * arguments, are read back in onCreateView and handed to the view model. The view model's LiveData
 * drives the seek bar position, the progress text and the play/pause label, while the waveform
 * samples load on an IO coroutine. Button and focus handlers copy values between the two time
 * fields, the progress text and the startAt/stopAt fields, and redraw markers through setMarkers.
 */
package org.valbero.audiocues.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.velvonor.lib.SeekBarOnProgressChanged
import com.velvonor.lib.WaveformSeekBar
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.DialogWaveformBinding

class WaveformDialog: DialogFragment() {

    private lateinit var binding: DialogWaveformBinding

    private lateinit var listener: WaveformDialogListener
    internal lateinit var viewModel: WaveformDialogViewModel

    private lateinit var title: String
    internal lateinit var audioFile: String
    /**
     * startAt and stopAt are in seconds, but the view model's progress is in milliseconds, so
     * every handoff multiplies by 1000.
     */
    internal var startAt: Float = 0f    //[s]
    private var stopAt: Float = 0f     //[s]

    companion object {
        private const val TITLE_KEY = "title_key"
        private const val AUDIO_FILE_KEY = "audio_file_key"
        private const val START_KEY = "start_key"
        private const val STOP_KEY = "stop_key"

        //A factory method
        fun newInstance(title: String, audioFile: String, startAt: Float, stopAt: Float): WaveformDialog {
            // Values are kept in the arguments bundle, not in fields, so they are still there when
            // the fragment is re-created.
            return WaveformDialog().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putString(AUDIO_FILE_KEY, audioFile)
                    putFloat(START_KEY, startAt)
                    putFloat(STOP_KEY, stopAt)
                }
            }
        }

    }

    fun interface WaveformDialogListener {
        fun onWaveformDialogOK(startAt: Float, stopAt: Float)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener or attaching fails; the view model is also
        // created here so onCreateView can use it right away.
        if (context is WaveformDialogListener) {
            listener = context
        } else {
            throw ClassCastException("Caller must implement Listener")
        }
        viewModel = ViewModelProvider(this)[WaveformDialogViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)

        binding = DialogWaveformBinding.inflate(inflater)

        title = arguments?.getString(TITLE_KEY) ?: ""
        audioFile = arguments?.getString(AUDIO_FILE_KEY) ?: ""
        // getFloat gives 0f when the key is absent, so a missing start or stop reads as 0.
        startAt = arguments?.getFloat(START_KEY) ?: 0f
        stopAt = arguments?.getFloat(STOP_KEY) ?: 0f

        // The view model is initialized before the observers below are registered.
        viewModel.initialize(audioFile, startAt, stopAt)

        // Any fatal error shows a toast and closes the dialog; only FileNotFoundException gets its
        // own message.
        viewModel.fatalError.observe(viewLifecycleOwner) {
            if (it is FileNotFoundException)
                Toast.makeText(
                    requireContext(),
                    R.string.audio_file_not_found,
                    Toast.LENGTH_LONG
                ).show()
            else
                Toast.makeText(
                    requireContext(),
                    R.string.unknown_exception,
                    Toast.LENGTH_LONG
                ).show()
            dismiss()
        }

        viewModel.waveformProgress.observe(
            viewLifecycleOwner
        ) {
            binding.waveformSeekBar.progress = it
            // Locale.US always writes "." as the decimal separator, so the set start/stop handlers
            // can parse this text with toFloatOrNull; for example 12.34 is shown as "12.3".
            binding.progressText.text = "%.1f".format(Locale.US, it)
        }

        viewModel.isPlaying.observe(
            viewLifecycleOwner
        ) {
            binding.playPauseButton.text =
                getString(
                    if (it) R.string.pause_button else R.string.play_button
                )
        }

        //initialize
        lifecycleScope.launch(Dispatchers.IO) {

            try {

                // Reading the samples runs on the IO dispatcher, and seek bar properties are set
                // only after switching back to Main.
                binding.waveformSeekBar.setSampleFrom(File(audioFile))

                withContext(Dispatchers.Main) {
                    binding.waveformSeekBar.apply {
                        progress = startAt
                        // mediaDuration is in milliseconds; 95000 ms gives a maximum of 95 s.
                        maxProgress = (viewModel.mediaDuration /1000f)      //[s]
                    }
                }

            }
            catch(e: Throwable) {
                // Any Throwable from the block above, including one raised on Main, ends in the
                // same toast and dismissal.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        requireContext(),
                        R.string.error_io_exception,
                        Toast.LENGTH_LONG
                    ).show()
                    dismiss()
                }
            }

        }

        binding.cueTitle.text = title
        binding.fileName.text = File(audioFile).name
        binding.startTimeText.setText(startAt.toString())
        binding.stopTimeText.setText(stopAt.toString())

        // Markers come from the initial arguments; a start or stop of 0 draws no marker.
        setMarkers(startAt, stopAt)

        initEvents()

        return binding.root
    }

    private fun initEvents() {

        //OK Button
        binding.okButton.setOnClickListener {
            onOkButtonClick()
        }

        binding.clearButton.setOnClickListener {
            onClearButtonClick()
        }

        //Cancel button
        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        binding.goStartButton.setOnClickListener {
            onGoStartButtonClick()
        }

        binding.goStopButton.setOnClickListener {
            onGoStopButtonClick()
        }

        binding.playPauseButton.setOnClickListener {
            viewModel.playOrPause()
        }

        binding.setStartButton.setOnClickListener {
            onSetStartButtonClick()
        }

        binding.setStopButton.setOnClickListener {
            onSetStopButtonClick()
        }

        binding.progressBackButton.setOnClickListener {
            onProgressBackButtonClick()
        }

        binding.progressForwardButton.setOnClickListener {
            onProgressForwardButtonClick()
        }

        binding.startTimeText.setOnFocusChangeListener { v, hasFocus ->
            setStartFromEditor(hasFocus, v)
        }

        binding.stopTimeText.setOnFocusChangeListener { v, hasFocus ->
            setStopFromEditor(hasFocus, v)
        }

        binding.waveformSeekBar.onProgressChanged = object : SeekBarOnProgressChanged {

            override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                // Only changes reported as fromUser are written back to the player, so positions
                // set in code are not sent to it again.
                if (fromUser) {
                    val positionS = progress.coerceAtLeast(0f)
                    // A position of 3.46 s is shown as 3.5.
                    binding.progressText.text = roundToTenth(positionS).toString()

                    //change position in the player in milliseconds:
                    viewModel.progress = (positionS *1000).toInt()
                }
            }

        }

    }

    /**
     * Empty or unparsable text falls back to 0 instead of throwing.
     */
    private fun getValuesFromEditTexts() {
        try {
            startAt = binding.startTimeText.text.toString().toFloat()       //[s]
        }
        catch (e: NumberFormatException) {
            startAt = 0f
        }

        try {
            stopAt = binding.stopTimeText.text.toString().toFloat()          //[s]
        }
        catch (e: Exception) {
            stopAt = 0f
        }
    }

    /**
     * The -1 defaults mean no markers, and only positive times get one. Markers are keyed by time,
     * so if start equals stop, the stop label replaces the start label.
     */
    private fun setMarkers(newStart: Float = -1f, newStop: Float = -1f) {

        binding.waveformSeekBar.apply {
            //create marker map if needed
            if (marker == null)
                marker = HashMap<Float, String>()

            //clear all
            marker?.clear()

            if (newStart > 0)
                marker?.set(newStart, requireContext().getString(R.string.start_at))
            if (newStop > 0)
                marker?.set(newStop, requireContext().getString(R.string.stop_at))

            // The seek bar is redrawn so the marker changes appear at once.
            invalidate()
        }

    }

    /**
     * Runs only when focus leaves the field; unparsable text leaves startAt and the markers
     * unchanged.
     */
    private fun setStartFromEditor(hasFocus: Boolean, v: View?) {
        if (!hasFocus) {
            (v as EditText).text.toString().toFloatOrNull()?.let {
                startAt = it
                setMarkers(startAt, stopAt)
            }
        }
    }

    private fun setStopFromEditor(hasFocus: Boolean, v: View?) {
        if (!hasFocus) {
            (v as EditText).text.toString().toFloatOrNull()?.let {
                stopAt = it
                setMarkers(startAt, stopAt)
            }
        }
    }

    private fun onProgressForwardButtonClick() {
        // The step is 100 ms, or the media duration when that is shorter.
        viewModel.progress += 100.coerceAtMost(
            viewModel.mediaDuration
        )
    }

    private fun onProgressBackButtonClick() {
        // Steps back 100 ms and clamps at 0, so 50 ms becomes 0.
        viewModel.progress = (viewModel.progress - 100).coerceAtLeast(0)
    }

    private fun onSetStopButtonClick() {
        // Both fields are re-read first so a typed start that never lost focus is still used. The
        // stop then comes from the one-decimal progress text.
        getValuesFromEditTexts()
        binding.progressText.text.toString().toFloatOrNull()?.let {
            stopAt = it
            binding.stopTimeText.setText(stopAt.toString())
            setMarkers(startAt, stopAt)
        }
    }

    private fun onSetStartButtonClick() {
        // Same flow as the stop button, but the progress text sets the start.
        getValuesFromEditTexts()
        binding.progressText.text.toString().toFloatOrNull()?.let {
            startAt = it
            binding.startTimeText.setText(startAt.toString())
            setMarkers(startAt, stopAt)
        }
    }

    private fun onGoStopButtonClick() {
        // The seek bar and the player move together; 2.5 s becomes 2500 ms.
        binding.waveformSeekBar.progress = stopAt
        viewModel.progress = (stopAt * 1000).toInt()
    }

    private fun onGoStartButtonClick() {
        binding.waveformSeekBar.progress = startAt
        viewModel.progress = (startAt * 1000).toInt()
    }

    private  fun onOkButtonClick() {

        try {
            // The values are read straight from the fields, so text typed without leaving the
            // field still counts.
            getValuesFromEditTexts()
            listener.onWaveformDialogOK(startAt, stopAt)
            dismiss()
        }
        catch (e: NumberFormatException) {
            Toast.makeText(
                requireContext(),
                getString(R.string.values_not_numbers),
                Toast.LENGTH_LONG
            ).show()
        }

    }

    private fun onClearButtonClick() {
        startAt = 0f
        stopAt = 0f
        binding.startTimeText.setText(startAt.toString())
        binding.stopTimeText.setText(stopAt.toString())
        // Called without arguments, so both markers are removed.
        setMarkers()
    }

    internal fun roundToTenth(value: Float): Float {
        // 2.37 becomes 23.7, rounds to 24 and comes back as 2.4.
        return ((value * 10).roundToInt()) / 10f
    }

}
