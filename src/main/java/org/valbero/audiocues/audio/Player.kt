/*
 * Plays one audio cue through a MediaPlayer for the QzService that created it. prepare loads the
 * cue's file from the current show's folder, seeks to the cue's start time, sets the volume and
 * reports the length to the service. playAudioCue then starts playback, registers the cue as
 * active and starts a loop that reports progress every 50 ms and watches the stop time. The end of
 * the file or the stop time goes through onEndReached, which replays while plays are left and
 * otherwise releases everything through stopAndRemove. Fades step the volume from a main-thread
 * coroutine, and state changes are posted on the EventBus so the screens can redraw.
 */
package org.valbero.audiocues.audio

import android.content.Context
import android.media.MediaPlayer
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
import org.valbero.audiocues.util.UpdateControlPanelEvent

/**
 * The MediaPlayer engine, with the same contract as PlayerOboe: a null mediaPlayer means no
 * player, so methods do nothing before prepare or after stopAndRemove. The context must be a
 * QzService. loopTimes is the number of plays: -1 plays on until stopped, 0 and 1 play once.
 */
class Player(private val context: Context, override val cue: Cue) : IPlayer {
    private val fileHelper = FileHelper(context.applicationContext)
    private val stateManager = CueStateManager
    private val backgroundService: QzService = context as QzService
    private var mediaPlayer: MediaPlayer? = null
    private var progressBroadcastJob: Job? = null
    private var fadeJob: Job? = null
    /**
     * Id of the fade cue now driving this player's volume, or blank when there is none.
     * stopAndRemove uses it to report a fade that the removal cut short.
     */
    private var activeFadeCueId = ""
    /**
     * Plays still to come. prepare sets it from cue.loopTimes and onEndReached counts it down.
     */
    private var playsLeft = 0
    /**
     * Current gains as fractions of full volume, so a setting of 80 is stored as 0.8. Fades start
     * from these values.
     */
    private var master = 0f
    private var left = 0f
    private var right = 0f

    /**
     * Null until the cue's end is decided. A stop or a stopping fade sets false, a natural end
     * sets true, and the first value set stays. It is passed to the service when the player is
     * removed.
     */
    override var playedToEnd: Boolean? = null

    override val cueId: String
        get() = cue.cueId

    override val duration: Int
        get() = mediaPlayer?.duration ?: 0

    override val isPlaying: Boolean
        get() = mediaPlayer?.isPlaying ?: false

    override var seekPosition: Int
        get() = mediaPlayer?.currentPosition ?: 0
        set(value) { mediaPlayer?.seekTo(value) }

    override fun fadeCue(fadeCueId: String?, targetMaster: Int, targetLeft: Int, targetRight: Int,
                         fadeDuration: Float, stopTarget: Boolean) {
        if (stopTarget && playedToEnd == null) playedToEnd = false
        // A new fade replaces the one in progress.
        fadeJob?.cancel()
        activeFadeCueId = ""
        // With no player or no fade cue there is nothing to fade, but the earlier fade has still
        // been cancelled.
        if (mediaPlayer == null || fadeCueId == null) return
        activeFadeCueId = fadeCueId
        // Marks the fade cue itself as playing, not this audio cue.
        stateManager.setCueState(fadeCueId, CueStateManager.CueState.PLAYING)
        refreshCueListDisplay()

        val from = floatArrayOf(master, left, right)
        val to = floatArrayOf(targetMaster / 100f, targetLeft / 100f, targetRight / 100f)
        // One step per 50 ms, and at least one step. A 2 s fade gives 2000 / 50 = 40 steps. A 0 s
        // fade gives one step, which is applied at once without waiting.
        val steps = (fadeDuration * 1000 / FADE_STEP_MS).toInt().coerceAtLeast(1)
        fadeJob = CoroutineScope(Dispatchers.Main).launch {
            for (step in 1..steps) {
                if (fadeDuration > 0f) delay(FADE_STEP_MS)
                // Linear interpolation. In a 40-step fade from master 1.0 to 0, step 10 gives f =
                // 0.25 and master 0.75.
                val f = step.toFloat() / steps
                applyVolume(from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f, from[2] + (to[2] - from[2]) * f)
            }
            // This clears activeFadeCueId before any removal below, so stopAndRemove does not
            // report this fade a second time.
            onFadeCueComplete(fadeCueId)
            if (stopTarget) onPlaybackComplete()
        }
    }

    override fun forward10Seconds() {
        // Jumps 10 s ahead but not past the end. At 55 s into a 60 s file it lands at 60 000 ms.
        mediaPlayer?.let { it.seekTo((it.currentPosition + 10_000).coerceAtMost(it.duration)) }
    }

    override fun pause() {
        mediaPlayer?.let {
            // Only a playing player is paused. The cue is still marked PAUSED and its progress
            // loop stopped either way.
            if (it.isPlaying) it.pause()
            stateManager.setCueState(cue.cueId, CueStateManager.CueState.PAUSED)
            refreshCueListDisplay()
            stopProgressBroadcast()
            updateControlPanel()
        }
    }

    override fun prepare(playNow: Boolean) {
        val showTitle = PreferencesHelper.getInstance(context).getCurrentShowTitle()
        // Needs a current show title; the !! throws when there is none.
        val file = fileHelper.getAudioFile(cue.target, showTitle!!)
        if (file.exists().not()) {
            // A missing file only shows a message. No data source is loaded and the service is not
            // told the cue was prepared.
            displayUserMessage("Audio file not found: ${cue.target}")
            return
        }

        // Reuses the existing player if there is one. reset returns it to the idle state so a new
        // data source can be set.
        val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
        player.reset()
        player.setDataSource(file.absolutePath)
        // The end of the file goes to the same handler as the stop time, so loops count both the
        // same way.
        player.setOnCompletionListener { onEndReached() }
        // Blocking prepare: the duration must be known before onPrepared is called below.
        player.prepare()
        // Start time is in seconds, so 1.5 becomes 1500 ms.
        player.seekTo((cue.startTime * 1000f).toInt())
        playsLeft = cue.loopTimes
        // A cue with a fade-in starts at master 0 instead of its set volume.
        applyVolume(if (cue.fadeInDuration > 0) 0f else cue.masterVolume / 100f,
                cue.leftVolume / 100f, cue.rightVolume / 100f)
        backgroundService.onPrepared(cue.cueId, player.duration)

        if (playNow) playAudioCue()
    }

    /**
     * Starts from the prepared position, adds the cue to the active audio cues and starts the
     * progress loop. Does nothing before prepare or after removal.
     */
    override fun playAudioCue() {
        mediaPlayer?.let {
            it.start()
            stateManager.setCueState(cue.cueId, CueStateManager.CueState.PLAYING)
            refreshCueListDisplay()
            stateManager.addActiveAudioCue(cue.cueId)
            startSeekBarBroadcaster()
            updateControlPanel()
        }
    }

    override fun replay10Seconds() {
        mediaPlayer?.let { it.seekTo((it.currentPosition - 10_000).coerceAtLeast(0)) }
    }

    override fun restart() {
        mediaPlayer?.seekTo((cue.startTime * 1000f).toInt())
    }

    /**
     * Works like playAudioCue except that the cue is not added to the active audio cues.
     */
    override fun start() {
        mediaPlayer?.let {
            it.start()
            stateManager.setCueState(cue.cueId, CueStateManager.CueState.PLAYING)
            refreshCueListDisplay()
            startSeekBarBroadcaster()
            updateControlPanel()
        }
    }

    override fun stop() {
        // Fades all three volumes to 0 in a single step, because 0.01 s × 1000 / 50 = 0.2 is
        // raised to 1. After that one 50 ms wait the cue ends with playedToEnd false, unless it
        // was already set.
        this.fadeCue("nonNullFadeId", 0, 0, 0, 0.01f, true)
        // The progress loop stops at once, while the short fade still runs.
        stopProgressBroadcast()
    }

    override fun stopAndRemove() {
        // mediaPlayer is cleared before release, so every method and the progress loop see no
        // player. A second call returns here at once.
        val player = mediaPlayer ?: return
        mediaPlayer = null
        fadeJob?.cancel()
        player.release()
        stopProgressBroadcast()
        stateManager.removeActiveAudioCue(cue.cueId)
        // A fade cut short by this removal is still reported to the service as complete.
        if (activeFadeCueId.isNotBlank()) onFadeCueComplete(activeFadeCueId)
        backgroundService.onAudioCueComplete(cue.cueId, playedToEnd)
        updateControlPanel()
    }

    override fun stopProgressBroadcast() {
        progressBroadcastJob?.cancel()
        progressBroadcastJob = null
    }

    override fun setVolume(masterVolume: Int, leftVolume: Int, rightVolume: Int) {
        applyVolume(masterVolume / 100f, leftVolume / 100f, rightVolume / 100f)
    }

    /**
     * Stores the gains and sets each channel to master times its own level. Master 0.5 and left
     * 0.8 give a left channel of 0.4. Without a player the values are only kept.
     */
    private fun applyVolume(masterVolume: Float, leftVolume: Float, rightVolume: Float) {
        master = masterVolume
        left = leftVolume
        right = rightVolume
        mediaPlayer?.setVolume(master * left, master * right)
    }

    /**
     * The end of the file or the cue's stop time: plays again while plays are left, else completes.
     */
    private fun onEndReached() {
        val player = mediaPlayer ?: return
        // Cue.INFINITE_LOOP replays without end. Otherwise the count drops first: loopTimes 3
        // gives three plays, and 1 or 0 give one play, because the count then falls to 0 or -1.
        if (playsLeft == Cue.INFINITE_LOOP || --playsLeft > 0) {
            player.seekTo((cue.startTime * 1000f).toInt())
            player.start()
        } else {
            if (player.isPlaying) player.pause()
            onPlaybackComplete()
        }
    }

    private fun startSeekBarBroadcaster() {
        // Cancels any earlier loop so that only one loop reports progress.
        stopProgressBroadcast()
        // Reports position every 50 ms on the main thread, where MediaPlayer is used, and ends the
        // cue at its stop time.
        progressBroadcastJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                // Ends the loop once the player has been removed.
                val player = mediaPlayer ?: break
                val position = player.currentPosition
                stateManager.updateProgress(ProgressReport(cue.cueId, position, player.duration))
                // A stop time of 0 means none. With a stop time of 30.0, the end is handled at the
                // first 50 ms check where the position is at least 30 000 ms.
                if (cue.stopTime > 0f && position >= cue.stopTime * 1000f) onEndReached()
                delay(50L)
            }
        }
    }

    private fun onFadeCueComplete(fadeId: String) {
        // A blank id means no fade. Only the fade this player is tracking clears the tracked id.
        if (fadeId.isBlank()) return
        if (fadeId == activeFadeCueId) activeFadeCueId = ""
        backgroundService.onFadeOrPauseCueComplete(fadeId)
    }

    private fun onPlaybackComplete() {
        // A false set earlier by a stop is kept, so only an uninterrupted end counts as played to
        // the end.
        if (playedToEnd == null) playedToEnd = true
        stopAndRemove()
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

    companion object {
        /**
         * Interval between fade steps, in milliseconds.
         */
        private const val FADE_STEP_MS = 50L
    }
}
