/*
 * Plays one cue through a native player reached by a JNI handle, and mirrors its state to
 * CueStateManager, to the QzService that must be its context, and to EventBus. prepare creates the
 * handle if it is missing and loads the file. playAudioCue or start then plays it and launches a
 * coroutine that reports the position every 50 ms. onPrepared, onPlaybackComplete and
 * onFadeCueComplete feed preparation and completion back into the player. stopAndRemove zeroes the
 * handle, and every native use checks the handle first, so after removal the player does nothing.
 */
package org.valbero.audiocues.audio

import android.content.Context
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.DisplayUserMessageEvent
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.ProgressReport
import org.valbero.audiocues.util.RefreshDisplayEvent
import org.valbero.audiocues.util.TAG
import org.valbero.audiocues.util.UpdateControlPanelEvent

class PlayerOboe(private val context: Context, override val cue: Cue) : IPlayer {
    private val fileHelper = FileHelper(context.applicationContext)
    private val stateManager = CueStateManager
    /**
     * The cast makes construction throw ClassCastException unless the context is a QzService.
     */
    private val backgroundService: QzService = context as QzService
    /**
     * Only one progress job is kept, and starting a new one cancels the old one.
     */
    private var progressBroadcastJob: Job? = null

    /**
     * Id of the fade this player is running. Blank means none.
     */
    @Volatile private var activeFadeCueId = ""
    /**
     * Set only by onPrepared. The progress loop reports this value and does not query the native
     * duration on each tick.
     */
    @Volatile private var cachedDuration: Int = 0

    /**
     * Zero means there is no native player. Each native call is guarded by a non-zero check.
     */
    @Volatile private var nativePlayerHandle: Long = 0
    /**
     * Stays null until decided, and the first value wins. A stopping fade sets false and
     * onPlaybackComplete sets true; neither overwrites an existing value.
     */
    override var playedToEnd: Boolean? = null

    override val cueId: String
        get() = cue.cueId

    override val duration: Int
        get() = if (nativePlayerHandle != 0L) getDurationNative(nativePlayerHandle) else 0

    override val isPlaying: Boolean
        get() = if (nativePlayerHandle != 0L) isPlayingNative(nativePlayerHandle) else false

    override var seekPosition: Int
        get() = if (nativePlayerHandle != 0L) getCurrentPositionNative(nativePlayerHandle) else 0
        set(value) { if (nativePlayerHandle != 0L) seekToNative(nativePlayerHandle, value) }

    /**
     * Percent volumes are scaled to floats, for example 75 becomes 0.75. The fade cue is set to
     * PLAYING, and with a null fadeCueId nothing reaches native code.
     */
    override fun fadeCue(fadeCueId: String?, targetMaster: Int, targetLeft: Int, targetRight: Int,
                 fadeDuration: Float, stopTarget: Boolean) {
        if (stopTarget && playedToEnd==null) playedToEnd=false
        if (activeFadeCueId.isNotBlank()) activeFadeCueId = "" // canceling fade in progress
        if (nativePlayerHandle != 0L && fadeCueId != null) {
            activeFadeCueId = fadeCueId
            stateManager.setCueState(fadeCueId, CueStateManager.CueState.PLAYING)
            refreshCueListDisplay()

            fadeCueNative(
                nativePlayerHandle,
                targetMaster / 100.0f,
                targetLeft / 100.0f,
                targetRight / 100.0f,
                fadeDuration,
                stopTarget,
                fadeCueId
            )
        }
    }

    override fun forward10Seconds() {
        if (nativePlayerHandle != 0L) {
            // Clamped to the live native duration. For example, at 55 000 of 60 000 ms the seek
            // goes to 60 000, not 65 000.
            val newPosition = (seekPosition + 10_000).coerceAtMost(duration)
            seekToNative(nativePlayerHandle, newPosition)
        }
    }

    override fun pause() {
        if (nativePlayerHandle != 0L) {
            pauseNative(nativePlayerHandle)
            stateManager.setCueState(cue.cueId, CueStateManager.CueState.PAUSED)
            refreshCueListDisplay()
            // Cancelling the broadcast freezes the reported position while paused.
            stopProgressBroadcast()
            updateControlPanel()
        }
    }

    /**
     * showTitle!! throws if no current show title is stored. A missing file posts a message and
     * returns before any handle is created. An existing handle is reused.
     */
    override fun prepare(playNow: Boolean) {
        val showTitle = PreferencesHelper.getInstance(context).getCurrentShowTitle()
        val file = fileHelper.getAudioFile(cue.target, showTitle!!)
        if (file.exists().not()) {
            displayUserMessage("Audio file not found: ${cue.target}")
            return
        }

        if (nativePlayerHandle == 0L) {
            nativePlayerHandle = createPlayerNative()
        }

        // With a fade-in, master starts at 0. Otherwise, for example, 80 becomes 0.8.
        val masterVolume = if (cue.fadeInDuration > 0) 0f else cue.masterVolume / 100.0f

        prepareNative(
            nativePlayerHandle,
            file.absolutePath,
            masterVolume,
            cue.leftVolume / 100.0f,
            cue.rightVolume / 100.0f,
            cue.loopTimes,
            cue.startTime,
            cue.stopTime,
            cue.fadeOutDuration
        )

        if (playNow) playAudioCue()
    }

    /**
     * Unlike start, this also registers the cue with CueStateManager as an active audio cue.
     */
    override fun playAudioCue() {
        if (nativePlayerHandle != 0L) {
            playNative(nativePlayerHandle)
            stateManager.setCueState(cue.cueId, CueStateManager.CueState.PLAYING)
            refreshCueListDisplay()
            stateManager.addActiveAudioCue(cue.cueId)
            startSeekBarBroadcaster()
            updateControlPanel()
        }
    }

    override fun replay10Seconds() {
        if (nativePlayerHandle != 0L) {
            val newPosition = (seekPosition - 10_000).coerceAtLeast(0)
            seekToNative(nativePlayerHandle, newPosition)
        }
    }

    override fun restart() {
        if (nativePlayerHandle != 0L) {
            // The cue's start time is in seconds, so 2.5 becomes 2500 ms.
            val startMs = (cue.startTime * 1000f).toInt()
            seekToNative(nativePlayerHandle, startMs)
        }
    }

    override fun start() {
        if (nativePlayerHandle != 0L) {
            playNative(nativePlayerHandle)
            stateManager.setCueState(cue.cueId, CueStateManager.CueState.PLAYING)
            refreshCueListDisplay()
            startSeekBarBroadcaster()
            updateControlPanel()
        }
    }

    override fun stop() {
        // A 0.01-second fade to silence with stopTarget. Any non-null id passes fadeCue's null
        // check, and this one becomes activeFadeCueId. It also sets playedToEnd to false if still
        // unset.
        this.fadeCue("nonNullFadeId", 0, 0, 0, 0.01f,true)
        stopProgressBroadcast()
    }

    override fun stopAndRemove() {
        // Only the first call acts, because the handle is zero afterwards.
        if (nativePlayerHandle != 0L) {
            // The handle is zeroed before release so the progress loop and later calls stop using
            // it; release runs on the IO dispatcher once the progress loop has ended.
            val handle = nativePlayerHandle
            nativePlayerHandle = 0L
            // Captured before stopProgressBroadcast clears the field, so the release coroutine can
            // join the cancelled loop.
            val progressJob = progressBroadcastJob
            CoroutineScope(Dispatchers.IO).launch {
                progressJob?.join()
                releasePlayerNative(handle)
            }
            stopProgressBroadcast()
            stateManager.removeActiveAudioCue(cue.cueId)
            // A fade still tracked is reported complete so its cue is not left in its fade state.
            if (activeFadeCueId.isNotBlank()) onFadeCueComplete(activeFadeCueId)
            backgroundService.onAudioCueComplete(cue.cueId, playedToEnd)
            updateControlPanel()
        }
    }

    /**
     * Cancellation takes effect at the loop's next delay or isActive check.
     */
    override fun stopProgressBroadcast() {
        progressBroadcastJob?.cancel()
        progressBroadcastJob = null
    }

    private fun startSeekBarBroadcaster() {
        stopProgressBroadcast()

        Log.d(TAG, "startSeekBarBroadcaster: cached duration: $cachedDuration")

        // Runs on Dispatchers.Default. The handle is reread each pass, so a handle zeroed by
        // stopAndRemove ends the loop. Duration reads 0 until onPrepared.
        progressBroadcastJob = CoroutineScope(Dispatchers.Default).launch {
            var handle = nativePlayerHandle
            while (isActive && handle != 0L) {
                val position = getCurrentPositionNative(handle)
                val duration = cachedDuration
                val cueId = cue.cueId
                stateManager.updateProgress(ProgressReport(cueId, position, duration))
                delay(50L)
                handle = nativePlayerHandle
            }
        }
    }

    // An empty cueId completes the fade currently tracked by this player
    fun onFadeCueComplete(cueId: String) {
        // For example, an empty id with "f1" tracked completes "f1". Passing "f2" reports "f2" but
        // leaves "f1" tracked.
        val fadeId = cueId.ifEmpty { activeFadeCueId }
        if (fadeId.isBlank()) return              // not a fade initiated by this player
        if (fadeId == activeFadeCueId) activeFadeCueId = ""
        // The service is notified on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            backgroundService.onFadeOrPauseCueComplete(fadeId)
        }
    }

    fun onPlaybackComplete() {
        // Keeps an earlier false from a stopping fade.
        if (playedToEnd==null) playedToEnd = true
        // Removal is run on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch { stopAndRemove() }
    }

    /**
     * The duration is cached for the progress loop before the service is told.
     */
    fun onPrepared(duration: Int) {
        Log.d(TAG, "onPrepared: duration: $duration")
        cachedDuration = duration
        backgroundService.onPrepared(cue.cueId, duration)
    }

    fun setPlaying(value: Boolean) {
        // true goes through playAudioCue, which also re-adds the cue as active.
        if (value) playAudioCue() else pause()
    }

    /**
     * Percent inputs are scaled to 0..1, for example 50 becomes 0.5.
     */
    override fun setVolume(masterVolume: Int, leftVolume: Int, rightVolume: Int) {
        if (nativePlayerHandle != 0L) {
            setVolumeNative(
                nativePlayerHandle,
                masterVolume / 100f,
                leftVolume / 100f,
                rightVolume / 100f
            )
        }
    }

    private fun displayUserMessage(message: String) {
        EventBus.getDefault().post(DisplayUserMessageEvent(message))
    }

    private fun refreshCueListDisplay() {
        EventBus.getDefault().post(RefreshDisplayEvent(false))
    }

    private fun updateControlPanel() {
        EventBus.getDefault().post(UpdateControlPanelEvent)
    }

    // Native methods
    private external fun createPlayerNative(): Long
    /**
     * Takes a handle from createPlayerNative, which must not be used after this call.
     */
    private external fun releasePlayerNative(handle: Long)
    private external fun getCurrentPositionNative(handle: Long): Int
    private external fun getDurationNative(handle: Long): Int
    private external fun isPlayingNative(handle: Long): Boolean
    private external fun pauseNative(handle: Long)
    private external fun playNative(handle: Long)
    private external fun seekToNative(handle: Long, positionMs: Int)
    private external fun stopNative(handle: Long)
    private external fun prepareNative(
        handle: Long,
        filePath: String,
        masterVolume: Float,
        leftVolume: Float,
        rightVolume: Float,
        loopTimes: Int,
        startTimeSeconds: Float,
        stopTimeSeconds: Float,
        fadeDuration: Float
    )
    private external fun fadeCueNative(
        handle: Long,
        targetMaster: Float,
        targetLeft: Float,
        targetRight: Float,
        fadeDurationSeconds: Float,
        stopTarget: Boolean,
        fadeCueId: String
    )

    private external fun setVolumeNative(
        handle: Long,
        masterVolume: Float,
        leftVolume: Float,
        rightVolume: Float
    )

    /**
     * Loads the native library when the class is first initialised, before any external method can
     * run.
     */
    companion object {
        init {
            System.loadLibrary("player_oboe")
        }
    }
}
