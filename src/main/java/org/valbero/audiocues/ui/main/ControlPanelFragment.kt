/*
 * Shows the currently selected active audio cue with transport controls and forwards each button
 * action to a bound audio service. The fragment binds to QzService in onStart and unbinds in
 * onStop. The service connection, next/previous navigation, onCreateView and every
 * UpdateControlPanelEvent from EventBus all funnel into updateControlPanel. That method reads the
 * active cue list and index from CueStateManager, resolves the cue through the activity-scoped
 * view model, refreshes labels, button states and go-button sizing for the current show mode, then
 * calls configureSeekBar. One coroutine collects the state manager's progress flow to move the
 * seek bar and time labels.
 */
package org.valbero.audiocues.ui.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valbero.audiocues.R
import org.valbero.audiocues.audio.QzService
import org.valbero.audiocues.databinding.FragmentControlPanelRunBinding
import org.valbero.audiocues.exceptions.CueValidationException
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.util.CueHelper
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.SHOW_MODE_EDIT
import org.valbero.audiocues.util.SHOW_MODE_LOCKED
import org.valbero.audiocues.util.SHOW_MODE_RUN
import org.valbero.audiocues.util.SHOW_MODE_SOUNDBOARD
import org.valbero.audiocues.util.SHOW_MODE_ZOOMED
import org.valbero.audiocues.util.StringHelper
import org.valbero.audiocues.util.UpdateControlPanelEvent
import org.valbero.audiocues.util.UpdateNotificationEvent
import kotlin.math.ceil

/**
 * The hosting activity must implement ControlPanelHost, because onAttach throws otherwise.
 */
class ControlPanelFragment : Fragment() {
    /**
     * Resolved from the view model in updateControlPanel and null when no cue is active; the
     * forward, replay, pause, stop and volume handlers do nothing while it is null.
     */
    private var activeCue: Cue? = null
    lateinit var binding: FragmentControlPanelRunBinding
    private var coroutineJob: Job? = null
    /**
     * Starts true because every layout shows its controls at first; only hideOrShowControls flips
     * it afterwards.
     */
    private var controlsVisible = true
    private lateinit var listener: ControlPanelHost
    private lateinit var preferencesHelper: PreferencesHelper
    /**
     * CueStateManager is a Kotlin object, so this always refers to the single shared instance;
     * onCreate reassigns the same object.
     */
    private var stateManager: CueStateManager = CueStateManager

    private val viewModel: MainViewModel by activityViewModels()
    private lateinit var controlButtons: Array<ImageButton>

    /**
     * Holds the list entry at the clamped active index, or "" when nothing is active; the progress
     * collector compares each report's cueId against it.
     */
    var activeCueId: String? = null
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, which is why every
     * service call goes through a safe call.
     */
    var audioService: QzService? = null
    private val audioServiceConn = object: ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // The cast requires the bound binder to be QzService.ServiceBinder; any other binder
            // type throws ClassCastException here.
            audioService = (binder as QzService.ServiceBinder).service
            // Refreshes as soon as the service exists, because configureSeekBar needs it to read
            // the cue's duration and the first updateControlPanel from onCreateView ran before
            // binding.
            updateControlPanel()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            audioService = null
        }
    }

    private fun configureSeekBar() {
        // Without a service or a cue, the pause icon, zeroed progress and zero-time labels are the
        // resting state, and the method returns before installing a seek listener.
        if (audioService == null || activeCue == null) {
            // With nothing playing the progress collector stops; the next active cue starts one.
            coroutineJob?.cancel()
            val defaultLabel = StringHelper.formattedTime(0)
            binding.elapsedSeekBar.progress = 0
            binding.pauseButton.setImageResource(R.drawable.ic_media_pause)
            binding.timeElapsedText.text = defaultLabel
            binding.timeRemainingText.text = defaultLabel
            return
        }

        // A fresh listener replaces the previous one on every call that reaches this point, so it
        // always closes over the current fragment fields.
        binding.elapsedSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Not implemented
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Seek to the dragged position, at most half a second before the end, so
                    // dragging never reaches the end
                    if (null != activeCue) {
                        // For example, with max 60000 a drag to 59900 seeks to 59500, while a drag
                        // to 30000 seeks unchanged; programmatic progress updates are skipped by
                        // the fromUser check.
                        audioService?.setSeekPosition(activeCue,
                            progress.coerceAtMost(seekBar.max - 500))
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Not implemented
            }
        })

        // A null id or a missing state falls back to INACTIVE, which selects the pause icon below.
        val playingCueState = activeCueId?.let { stateManager.getCueState(it) }
            ?: CueStateManager.CueState.INACTIVE

        if (playingCueState == CueStateManager.CueState.PAUSED) {
            binding.pauseButton.setImageResource(R.drawable.ic_media_play)
        } else {
            binding.pauseButton.setImageResource(R.drawable.ic_media_pause)
        }

        // The range comes from the service's duration for this cue, so progress reports from the
        // state manager must use the same units for the bar position to line up.
        binding.elapsedSeekBar.max = audioService?.getDuration(activeCue) ?: 0
    }

    /**
     * Hides or restores the five transport buttons and swaps the arrow icon. The visibility flag
     * is assigned only after the whole if-expression finishes, so a NullPointerException inside it
     * is swallowed and leaves controlsVisible unchanged.
     */
    private fun hideOrShowControls() {
        try {
            controlsVisible = if (controlsVisible) {
                binding.hideAndShowButton.setImageResource(R.drawable.ic_arrow_show)
                binding.replay10Button.visibility = View.GONE
                binding.forward10Button.visibility = View.GONE
                binding.pauseButton.visibility = View.GONE
                binding.stopButton.visibility = View.GONE
                binding.restartButton.visibility = View.GONE
                false
            } else {
                binding.hideAndShowButton.setImageResource(R.drawable.ic_arrow_hide)
                binding.replay10Button.visibility = View.VISIBLE
                binding.forward10Button.visibility = View.VISIBLE
                binding.pauseButton.visibility = View.VISIBLE
                binding.stopButton.visibility = View.VISIBLE
                binding.restartButton.visibility = View.VISIBLE
                true
            }
            if (controlsVisible) {
                // Scroll list to current cue
                Handler(Looper.getMainLooper()).postDelayed({
                    listener.adjustScrollPosition()
                }, 100)
            }
        } catch (e: NullPointerException) { }
    }

    private fun initViews() {
        // This group is disabled and dimmed together when no cue is active, and scaled in zoomed
        // modes; go, next, previous, stop-all and hide/show are outside it, so they stay enabled.
        controlButtons = arrayOf(binding.forward10Button, binding.stopButton,
            binding.replay10Button, binding.pauseButton, binding.restartButton,
            binding.volumeButton)
        binding.goButton.setOnClickListener { onGoButtonClick() }
        binding.forward10Button.setOnClickListener { onForwardClick() }
        binding.replay10Button.setOnClickListener { onReplayClick() }
        binding.restartButton.setOnClickListener { onRestartClick() }
        binding.pauseButton.setOnClickListener { onPauseClick() }
        binding.stopButton.setOnClickListener { onStopClick() }
        binding.nextCueButton.setOnClickListener { onNextCueClick() }
        binding.previousCueButton.setOnClickListener { onPreviousCueClick() }
        binding.volumeButton.setOnClickListener { onVolumeButtonClick() }
        binding.stopAllButton.setOnClickListener { stopAllCues() }
        binding.hideAndShowButton.setOnClickListener { hideOrShowControls() }
    }

    private fun onGoButtonClick() {
        // Go is handled entirely by the service; while unbound the click does nothing.
        audioService?.onGoButtonClick()
    }

    private fun onNextCueClick() {
        // Moves one step forward only while a later active cue exists; with three active cues and
        // index 2 the click is ignored.
        val cueIndex = stateManager.activeCueIndex
        if (cueIndex < (stateManager.activeAudioCues.size - 1)) {
            stateManager.activeCueIndex = cueIndex + 1
            updateControlPanel()
        }
    }

    private fun onPreviousCueClick() {
        // Moves one step back only while the index is above 0.
        val cueIndex = stateManager.activeCueIndex
        if (cueIndex > 0) {
            stateManager.activeCueIndex = cueIndex - 1
            updateControlPanel()
        }
    }

    private fun onVolumeButtonClick() {
        activeCue?.let { listener.onVolumeButtonClick(it.cueId) }
    }

    private fun stopAllCues() {
        // Asks the host to stop all cues and prepare the current cue, passing -1f as the duration.
        listener.stopAllCues(prepareCurrentCue = true, duration = -1f)
    }

    /**
     * TODO: This method is getting bloated
     */
    private fun updateControlPanel() {
        // The mode is read on each refresh, so a change of show mode is applied on the next
        // update.
        val controlPanelMode = preferencesHelper.showMode
        val activeAudioCues = stateManager.activeAudioCues

        val labelText: String?
        val buttonEnabled: Boolean
        val buttonAlpha: Int
        // With no active cues the label comes from a string resource, the id becomes "" rather
        // than null, and the grouped buttons are disabled at DISABLED_ALPHA.
        if (activeAudioCues.isEmpty()) {
            activeCue = null
            activeCueId = ""
            labelText = getString(R.string.no_cues_playing)
            buttonEnabled = false
            buttonAlpha = DISABLED_ALPHA
        } else {
            // Clamps a stale index to the last entry; for example index 4 with three active cues
            // reads entry 2.
            val activeCueIdIndex = stateManager.activeCueIndex.coerceAtMost(activeAudioCues.size - 1)
            // If the lookup throws ArrayIndexOutOfBoundsException, or the id below is null or
            // empty, the method returns before posting a notification or touching any views.
            activeCueId = try {
                activeAudioCues[activeCueIdIndex]
            } catch (e: ArrayIndexOutOfBoundsException) {
                return
            }
            if (activeCueId.isNullOrEmpty()) return

            // If the view model has no cue for this id, activeCue and labelText stay null, and no
            // notification event is posted.
            activeCue = viewModel.getCueById(activeCueId!!)
            // The label becomes "12 - Intro" for cue number 12, or just the title when the cue
            // number is empty.
            labelText = activeCue?.let {
                if (it.cueNumber.isEmpty()) {
                    it.title
                } else {
                    "${it.cueNumber} - ${it.title}"
                }
            }
            activeCue?.let {
                // The full duration plus 1000 is shown until the first progress report arrives; a
                // duration of 4500 is formatted as 5500, matching the collector's correction
                // below.
                val formattedDuration = StringHelper.formattedTime(it.duration.toInt() + 1000)
                binding.timeRemainingText.text = formattedDuration
            }
            // Only PLAYING and PAUSED change the icon here; configureSeekBar sets it again at the
            // end of this method.
            when (stateManager.getCueState(activeCueId!!)) {
                CueStateManager.CueState.PLAYING -> binding.pauseButton.setImageResource(R.drawable.ic_media_pause)
                CueStateManager.CueState.PAUSED -> binding.pauseButton.setImageResource(R.drawable.ic_media_play)
                else -> { }
            }

            // One collector runs while cues are active and compares against the current
            // activeCueId on each report, so it follows later cue changes without relaunching.
            if (coroutineJob?.isActive != true) coroutineJob = viewLifecycleOwner.lifecycleScope.launch {
                stateManager.progressFlow.collect { progressReport ->
                    if (progressReport.cueId == activeCueId) {
                        // Remaining time is rounded up and then shifted by 1000 unless it is
                        // exactly zero; duration 10000 and progress 3000 give 7000, which is
                        // formatted as 8000, while a finished cue shows 0.
                        val remainingTime = ceil((progressReport.duration - progressReport.progress).toDouble())
                        val remainingCorrected = if (remainingTime.toInt() == 0) {
                            0
                        } else remainingTime.toInt() + 1000
                        val remainingFormatted = StringHelper.formattedTime(remainingCorrected)
                        val elapsedFormatted = StringHelper.formattedTime(progressReport.progress)
                        // The bar moves on every matching report, but the labels are rewritten
                        // only when either formatted string actually changes.
                        binding.elapsedSeekBar.progress = progressReport.progress
                        if (binding.timeElapsedText.text.toString() != elapsedFormatted ||
                            binding.timeRemainingText.text.toString() != remainingFormatted) {
                            binding.timeElapsedText.text = elapsedFormatted
                            binding.timeRemainingText.text = remainingFormatted
                        }
                    }
                }
            }
            // Reached only when an active cue id was found, so the grouped controls and seek bar
            // become usable.
            buttonEnabled = true
            buttonAlpha = ENABLED_ALPHA
        }

        // Post notification event
        labelText?.let { EventBus.getDefault().post(UpdateNotificationEvent(it)) }

        // Early exit if binding is not initialized
        if (!::binding.isInitialized) return

        // Update UI elements
        binding.playingCueTitle.text = labelText
        // Alpha runs from 0 to 255, so 120 dims the disabled icons to about half.
        for (button in controlButtons) {
            button.isEnabled = buttonEnabled
            button.imageAlpha = buttonAlpha
        }
        binding.elapsedSeekBar.isEnabled = buttonEnabled
        val goButtonHeight: Float
        val goButtonTextSize: Float
        // Edit mode uses the normal dimensions and shows the volume button. Locked mode enlarges
        // both height and text by 1.5, so a height of 80 px becomes 120 px. Every other mode
        // enlarges only the text, because its zero height is never applied.
        if (controlPanelMode == SHOW_MODE_EDIT) {
            goButtonHeight = resources.getDimension(R.dimen.go_button_height)
            goButtonTextSize = resources.getDimension(R.dimen.go_button_text_size)
            binding.volumeButton.visibility = View.VISIBLE
        } else if (controlPanelMode == SHOW_MODE_LOCKED) {
            goButtonHeight = LOCKED_GO_BUTTON_SIZE_INCREASE *
                    resources.getDimension(R.dimen.go_button_height)
            goButtonTextSize = LOCKED_GO_BUTTON_SIZE_INCREASE *
                    resources.getDimension(R.dimen.go_button_text_size)
            binding.volumeButton.visibility = View.GONE
        } else {
            goButtonHeight = 0f
            goButtonTextSize = LOCKED_GO_BUTTON_SIZE_INCREASE *
                    resources.getDimension(R.dimen.go_button_text_size)
            binding.volumeButton.visibility = View.GONE
        }
        binding.goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, goButtonTextSize)

        // Only locked mode writes the height into the go button's existing layout params.
        if (controlPanelMode == SHOW_MODE_LOCKED) {
            val goButtonLayoutParams = binding.goButton.layoutParams
            goButtonLayoutParams.height = goButtonHeight.toInt()
        }

        // INVISIBLE rather than GONE keeps the arrows' space, so the title does not shift as the
        // index moves.
        binding.previousCueButton.visibility = if (stateManager.activeCueIndex > 0) View.VISIBLE else View.INVISIBLE
        binding.nextCueButton.visibility = if (stateManager.activeCueIndex < activeAudioCues.size - 1) View.VISIBLE else View.INVISIBLE

        // Update seek bar
        configureSeekBar()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time so later listener calls cannot hit an uninitialized lateinit.
        listener = if (context is ControlPanelHost) {
            context
        } else {
            throw RuntimeException("$context must implement ControlPanelHost")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stateManager = CueStateManager
        // Must be set before onCreateView, which reads showMode to pick the layout.
        preferencesHelper = PreferencesHelper.getInstance(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val controlPanelMode = preferencesHelper.showMode
        // Every choice is bound with FragmentControlPanelRunBinding, so each layout has to contain
        // the views that binding requires or bind fails.
        val layoutId = when (controlPanelMode) {
            SHOW_MODE_RUN -> R.layout.fragment_control_panel_run
            SHOW_MODE_ZOOMED -> R.layout.fragment_control_panel_run
            // Locked and edit modes reset the flag to true, matching their freshly inflated, fully
            // visible controls.
            SHOW_MODE_LOCKED -> R.layout.fragment_control_panel.also { controlsVisible = true }
            SHOW_MODE_EDIT -> R.layout.fragment_control_panel.also { controlsVisible = true }
            SHOW_MODE_SOUNDBOARD -> R.layout.fragment_control_panel_soundboard
            else -> R.layout.fragment_control_panel
        }
        val view = inflater.inflate(layoutId, container, false)
        binding = FragmentControlPanelRunBinding.bind(view)
        initViews()
        // The first refresh runs before the service is bound, so it ends in the seek bar's reset
        // path.
        updateControlPanel()
        val largeButtonHeightRatio = 1.5f
        val zoomedModes = listOf(SHOW_MODE_ZOOMED, SHOW_MODE_SOUNDBOARD)
        // Zoomed and soundboard modes enlarge the cue title and scale the grouped buttons by 1.5;
        // scaling draws them larger without changing their measured layout size.
        if (zoomedModes.contains(preferencesHelper.showMode)) {
            val currentCueDimension = TypedValue()
            resources.getValue(R.dimen.zoomed_current_cue_text_size, currentCueDimension, true)
            binding.playingCueTitle.setTextSize(currentCueDimension.float)
            for (button in controlButtons) {
                button.scaleX = largeButtonHeightRatio
                button.scaleY = largeButtonHeightRatio
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the collector with the view, since its coroutine writes to views that the
        // destroyed binding no longer shows.
        coroutineJob?.cancel()
    }

    fun onForwardClick() {
        // Seeking is delegated to the service for the active cue only.
        activeCue?.let { cue ->
            audioService?.forward10Seconds(cue)
        }
    }

    fun onPauseClick() {
        // Toggles between pause and resume based on the state manager; any other state leaves the
        // click without effect.
        activeCue?.let { cue ->
            when (stateManager.getCueState(cue.cueId)) {
                CueStateManager.CueState.PLAYING -> audioService?.pauseCue(cue)
                CueStateManager.CueState.PAUSED -> audioService?.startCue(cue)
                else -> { }
            }
        }
    }

    fun onReplayClick() {
        activeCue?.let { cue ->
            audioService?.replay10Seconds(cue)
        }
    }

    fun onRestartClick() {
        // Unlike the other transport actions, restart goes to the service without a cue, so it is
        // not limited to the active one.
        audioService?.restartRunningCues()
    }

    override fun onStart() {
        super.onStart()
        // Registration and binding happen on each start and are undone in onStop, so events and
        // service calls only reach a started fragment.
        EventBus.getDefault().register(this)
        val audioServiceIntent = Intent(requireContext(), QzService::class.java)
        requireActivity().bindService(audioServiceIntent, audioServiceConn, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        requireActivity().unbindService(audioServiceConn)
    }

    fun onStopClick() {
        activeCue?.let { cue ->
            try {
                // A paused cue stops at once with a zero fade; any other state fades over the
                // stop-all duration from preferences. The stop is performed by running a fade-out
                // cue built from the active one, and validation or null failures are reported
                // through the host's snackbar.
                val fadeOutLength = when (stateManager.getCueState(cue.cueId)) {
                    CueStateManager.CueState.PAUSED -> 0F // Do not fade out paused cues
                    else -> preferencesHelper.stopAllDuration
                }
                audioService?.runCue(CueHelper.getFadeOutCue(cue, fadeOutLength))
            } catch (e: CueValidationException) {
                e.message?.let { listener.displaySnackBarMessage(it) }
            } catch (e: NullPointerException) {
                listener.displaySnackBarMessage(getString(R.string.error_stopping_cue))
            }
        }
    }

    /**
     * Delivered on the main thread, so the refresh it triggers can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateControlPanel(e: UpdateControlPanelEvent) {
        updateControlPanel()
    }

    /**
     * Callbacks the fragment needs from its activity: list scrolling, snackbar messages, per-cue
     * volume and stopping all cues.
     */
    interface ControlPanelHost {
        fun adjustScrollPosition()
        fun displaySnackBarMessage(message: String)
        fun onVolumeButtonClick(cueId: String)
        fun stopAllCues(prepareCurrentCue: Boolean, duration: Float)
    }

    companion object {
        private const val DISABLED_ALPHA = 120
        private const val ENABLED_ALPHA = 255
        private const val LOCKED_GO_BUTTON_SIZE_INCREASE = 1.5f

        /**
         * Takes no arguments, so all state is read from preferences and the state manager at
         * creation.
         */
        @JvmStatic
        fun newInstance() = ControlPanelFragment()
    }
}
