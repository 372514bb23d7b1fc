package org.valbero.audiocues.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.MutableLiveData

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valbero.audiocues.R
import org.valbero.audiocues.exceptions.CueValidationException
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.ui.main.MainActivity
import org.valbero.audiocues.util.AdjustScrollPositionEvent
import org.valbero.audiocues.util.CommandEvent
import org.valbero.audiocues.util.CueCompleteEvent
import org.valbero.audiocues.util.CueHelper
import org.valbero.audiocues.util.CuePreparedEvent
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.CueStateManager.CueState.INACTIVE
import org.valbero.audiocues.util.CueStateManager.CueState.PAUSED
import org.valbero.audiocues.util.CueStateManager.CueState.PENDING
import org.valbero.audiocues.util.CueStateManager.CueState.PLAYING
import org.valbero.audiocues.util.CueStateManager.CueState.PREPARED
import org.valbero.audiocues.util.CueValidator
import org.valbero.audiocues.util.DelayProgressEvent
import org.valbero.audiocues.util.DisplayUserMessageEvent
import org.valbero.audiocues.util.DisplayWelcomeDialogEvent
import org.valbero.audiocues.util.GoButtonEvent
import org.valbero.audiocues.util.NOTIFICATION_CHANNEL_ID
import org.valbero.audiocues.util.NOTIFICATION_ID
import org.valbero.audiocues.util.NOTIFICATION_PAUSE
import org.valbero.audiocues.util.NOTIFICATION_PLAY
import org.valbero.audiocues.util.NOTIFICATION_STOP_ALL
import org.valbero.audiocues.util.PauseOrPlayEvent
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.RefreshDisplayEvent
import org.valbero.audiocues.util.RestartAllCuesEvent
import org.valbero.audiocues.util.RunCueNowEvent
import org.valbero.audiocues.util.SHOW_MODE_SOUNDBOARD
import org.valbero.audiocues.util.SYNTHETIC_CUE_INDEX
import org.valbero.audiocues.util.StopAllPlayersEvent
import org.valbero.audiocues.util.UpdateControlPanelEvent
import org.valbero.audiocues.util.UpdateNotificationEvent

class QzService : Service(), AudioManager.OnAudioFocusChangeListener {

    inner class ServiceBinder : Binder() {
        val service: QzService get() = this@QzService
    }

    private val binder = ServiceBinder()
    private val audioManager: AudioManager by lazy {
        applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
    }
    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    internal val stateManager = CueStateManager
    /**
     * Keys are cueIds, so there is at most one player per cue.
     */
    private val activePlayers = ConcurrentHashMap<String, IPlayer>()
    internal val delayedCueJobs = ConcurrentHashMap<String, Job>()
    val selectedCueIndex = MutableLiveData<Int>()
    val selectedCue = MutableLiveData<Cue>()
    var afterPreviousCuesOK = false
    private val afterPreviousCuesCanceled = mutableSetOf<String>()
    var lastGOPressTime = 0L
    private var audioFocusRequest: AudioFocusRequest? = null
    private var hasAudioFocus = false
    private var isForeground = false
    private lateinit var prefsHelper: PreferencesHelper

    private val wakeLock: PowerManager.WakeLock by lazy {
        (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "org.valbero.audiocues:QzWakeLock"
        ).apply { setReferenceCounted(false) }
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        val prefs = PreferencesHelper.getInstance(this)
        // This must run before prefsHelper is set, so the stored index is not saved again.
        setSelectedCueIndex(prefs.getCurrentCueIndex())
        prefsHelper = prefs
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action?.let {
            when (it) {
                NOTIFICATION_PLAY -> {
                    startCurrentPlayer()
                    // Redelivery means that a restarted service receives this Intent again.
                    return START_REDELIVER_INTENT
                }

                NOTIFICATION_PAUSE -> {
                    pauseCurrentPlayer()
                    return START_REDELIVER_INTENT
                }

                NOTIFICATION_STOP_ALL -> {
                    stopAllPlayers()
                    return START_REDELIVER_INTENT
                }
            }
        }

        // Notification
        startInForeground()
        return START_REDELIVER_INTENT
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // When the task is removed, audio stops immediately (duration 0).
        if (activePlayers.isNotEmpty()) {
            stopAllCues(false, 0.0f)
        }
        if (delayedCueJobs.isNotEmpty()) {
            // Keep the service running for the pending delayed cues
            val restartServiceIntent = Intent(applicationContext, this.javaClass).apply {
                setPackage(packageName)
            }
            // This Intent has no action, so onStartCommand reaches startInForeground and keeps the
            // service in the foreground for the pending cues.
            startService(restartServiceIntent)
        }
        super.onTaskRemoved(rootIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommandEvent(e: CommandEvent) {
        when (e) {
            is GoButtonEvent -> {
                onGoButtonClick()
            }
            is PauseOrPlayEvent -> runCue(CueHelper.getSyntheticPausePlayCue())
            is StopAllPlayersEvent -> stopAllPlayers()
            is RestartAllCuesEvent -> restartRunningCues()
        }
    }

    fun onGoButtonClick() {
        // GO is ignored in soundboard mode.
        if (prefsHelper.showMode == SHOW_MODE_SOUNDBOARD) return
        if (!enoughTimeElapsed()) return
        val currentShowId = prefsHelper.getCurrentShowId()
        if (currentShowId.isEmpty()) {
            EventBus.getDefault().post(DisplayWelcomeDialogEvent)
            return
        }
        // If the cue is already playing/paused, stop it before running again
        val currentCue = selectedCue.value
        if (currentCue != null) {
            // A playing or paused cue is stopped and removed first, so running it again creates a
            // fresh player.
            if (listOf(PLAYING, PAUSED).contains(stateManager.getCueState(currentCue.cueId))) {
                activePlayers[currentCue.cueId]?.stopAndRemove()
            }
            // Outside soundboard mode, AFTER_PREVIOUS chaining only happens after this flag is set
            // by a GO press. stopAllCues clears it.
            afterPreviousCuesOK = true
            // A GO_TO with playNow 0 sets the selection to its own target, so the selection must
            // not then be advanced past it.
            val gotoJump = (currentCue.type == Cue.CUE_TYPE_GO_TO && currentCue.playNow == 0)
            if (currentCue.delay == 0.0f) {
                // runCue returns false when validation fails or a GO_TO only selects its target.
                // In that case the selection is not advanced.
                if (!runCue(currentCue)) {
                    EventBus.getDefault().post(AdjustScrollPositionEvent)
                    return
                }
            } else {
                // Run the cue after its delay
                runDelayedCue(currentCue)
            }
            if (gotoJump) {
                EventBus.getDefault().post(AdjustScrollPositionEvent)
                return
            }
            advanceToNextGoCue(false)
        } else {
            displayUserMessage(R.string.no_cues_to_play)
        }
    }

    private fun advanceToNextGoCue(playAfterPreviousCue: Boolean = false) {
        // Only advance when the show is locked or "next cue on GO" is enabled
        if (!stateManager.showLocked && prefsHelper.nextCueOnGo == false) {
            return
        }

        val index = selectedCueIndex.value ?: return

        // Each step moves the selection. The loop stops with the first ON_GO_BUTTON cue selected,
        // or at the last cue if there is none. When playAfterPreviousCue is true, the
        // WITH_PREVIOUS and AFTER_PREVIOUS audio cues passed on the way are run, but the
        // ON_GO_BUTTON cue itself is not.
        for (i in (index + 1) until stateManager.cueList.size) {
            setSelectedCueIndex(i)

            val cue = stateManager.cueList[i]
            if (playAfterPreviousCue) {
                if (listOf(TriggerType.WITH_PREVIOUS.dbValue, TriggerType.AFTER_PREVIOUS.dbValue).contains(cue.triggerType) &&
                    cue.type == Cue.CUE_TYPE_AUDIO) {
                    if (cue.delay == 0.0f) {
                        runCue(cue)
                    } else {
                        runDelayedCue(cue)
                    }
                }
            }
            // Stop at first ON_GO_BUTTON cue
            if (cue.triggerType == TriggerType.ON_GO_BUTTON.dbValue) break
        }
    }

    private fun enoughTimeElapsed(): Boolean {
        // The preference is in seconds: 0.5 becomes 500 ms.
        val minimumTimeBetweenTaps = prefsHelper.minimumTimeBetweenTaps * 1000f // Convert to milliseconds
        // If lastGOPressTime is 0, the first press always passes. The time is stored only for
        // accepted presses.
        if (minimumTimeBetweenTaps > 0F && lastGOPressTime > 0L) {
            if (Calendar.getInstance().timeInMillis - lastGOPressTime < minimumTimeBetweenTaps) {
                displayUserMessage(R.string.too_fast_warning)
                return false // Not enough time has elapsed
            }
        }
        lastGOPressTime = Calendar.getInstance().timeInMillis
        return true
    }

    fun prepareAudioCue(cue: Cue, startNow: Boolean) {
        if (cue.type == Cue.CUE_TYPE_AUDIO) {
            activePlayers[cue.cueId]?.let { player ->
                when {
                    startNow -> player.stop()                   // Always stop before preparing if startNow is true
                    player.isPlaying -> return                 // If playing and not startNow, skip re-prepare
                    else -> player.stop()                       // If prepared but not playing, stop before re-prepare
                }
            }
            val audioEngine = prefsHelper.getAudioEngine(applicationContext)
            // Only the exact MediaPlayer label selects Player. Any other engine value selects
            // PlayerOboe.
            activePlayers[cue.cueId] = if (audioEngine == getString(R.string.audio_engine_media_player_label)) {
                Player(this, cue)
            } else {
                PlayerOboe(this, cue)
            }
            // The new player is stored in the map before prepare is called, so it can be found
            // while preparing.
            activePlayers[cue.cueId]?.prepare(startNow)
        }
    }

    fun getDuration(cue: Cue?): Int = cue?.let { activePlayers[it.cueId] }?.duration ?: 0

    fun isPlaying(cue: Cue): Boolean = activePlayers[cue.cueId]?.isPlaying ?: false

    fun startCue(cue: Cue) = activePlayers[cue.cueId]?.start()

    fun restartRunningCues() {
        activePlayers.values.forEach { it.restart() }
    }

    fun pauseCue(cue: Cue) = activePlayers[cue.cueId]?.pause()

    fun stopAllPlayers(prepareCurrentCue: Boolean = true) = stopAllCues(prepareCurrentCue, -1f)

    fun setPlayerVolume(cueId: String, masterVolume: Int, leftVolume: Int, rightVolume: Int) =
        activePlayers[cueId]?.setVolume(masterVolume, leftVolume, rightVolume)

    fun replay10Seconds(cue: Cue) = activePlayers[cue.cueId]?.replay10Seconds()

    fun forward10Seconds(cue: Cue) = activePlayers[cue.cueId]?.forward10Seconds()

    fun setSeekPosition(cue: Cue?, position: Int) {
        cue?.let { activePlayers[it.cueId] }?.seekPosition = position
    }

    private fun displayUserMessage(stringResourceId: Int) {
        displayUserMessage(getString(stringResourceId))
    }

    private fun displayUserMessage(message: String) {
        EventBus.getDefault().post(DisplayUserMessageEvent(message))
    }

    fun runCue(cue: Cue): Boolean {
        // After a GO_TO with playNow 1 reassigns this, the rest of the function, including the
        // WITH_PREVIOUS check, acts on the target cue.
        var cue = cue
        // Handle GO_TO
        if (cue.type == Cue.CUE_TYPE_GO_TO) {
            stateManager.cueMap[cue.target]?.let { cueIndex ->
                when (cue.playNow) {
                    1 -> {
                        // Play the cue immediately
                        cue = stateManager.cueList[cueIndex]
                    }

                    else -> {
                        // Just select the cue and don't play it yet
                        setSelectedCueIndex(cueIndex)
                        return false
                    }
                }
            } ?: run {
                displayUserMessage(R.string.go_to_target_not_found)
                return false
            }
        }

        // Handle Stop All and Pause/Play All (hidden as FADE and PAUSE_PLAY with empty targets)
        if (listOf(Cue.CUE_TYPE_FADE, Cue.CUE_TYPE_PAUSE_PLAY).contains(cue.type) && cue.target.isEmpty()) {
            // This changes the Cue object itself, so later runs of the same cue already carry
            // Cue.FADE_ALL.
            cue.target = Cue.FADE_ALL
        }

        // Validate the cue being run, except for Fade All / Stop All
        if (selectedCue.value != null && ((cue.type != Cue.CUE_TYPE_FADE) || (cue.target != Cue.FADE_ALL))) {
            try {
                CueValidator.validateCue(this, cue, prefsHelper.currentShowTitle)
            } catch (e: CueValidationException) {
                // A failed validation returns before the cue runs, so no WITH_PREVIOUS follower is
                // started either.
                stateManager.setCueState(cue.cueId, INACTIVE)
                e.message?.let { displayUserMessage(it) }
                return false
            }
        }

        when (cue.type) {
            Cue.CUE_TYPE_AUDIO -> {
                // Play the audio for the selected cue
                playAudioCue(cue)
                // If needed, run a synthetic fade cue for the fade-in
                if (cue.fadeInDuration > 0.0f) {
                    // Posting defers the fade-in to a later main-loop turn, after this runCue call
                    // and its WITH_PREVIOUS chain have finished.
                    Handler(Looper.getMainLooper()).post {
                        val fadeInCue = CueHelper.getSyntheticFadeCue(cue)
                        runCue(fadeInCue)
                    }
                }
            }
            Cue.CUE_TYPE_STOP -> {
                try { stopCue(cue) } catch (e: CueValidationException) { e.message?.let { displayUserMessage(it) } }
            }
            Cue.CUE_TYPE_FADE -> {
                try { fadeCue(cue) } catch (e: CueValidationException) { e.message?.let { displayUserMessage(it) } }
            }
            Cue.CUE_TYPE_GO_TO -> {
                stateManager.cueMap[cue.target]?.let { cueIndex ->
                    when (cue.playNow) {
                        0 -> {
                            // Just select the cue and don't play
                            setSelectedCueIndex(cueIndex)
                        }

                        1 -> {
                            // Play the target cue now
                            try {
                                runCue(stateManager.cueList[cueIndex])
                            } catch (_: Exception) {
                            }
                        }
                    }
                } ?: run {
                    displayUserMessage(R.string.go_to_target_not_found)
                }
            }
            Cue.CUE_TYPE_PAUSE_PLAY -> {
                // Clear play message
                stateManager.setCueState(cue.cueId, INACTIVE)
                EventBus.getDefault().post(RefreshDisplayEvent(false))

                // Pause or Play All, or a specific target cue
                if (cue.target == Cue.FADE_ALL) {
                    // Pause or Play all cues
                    try {
                        // This iterates a snapshot, so players added or removed by pause or start
                        // do not disturb the loop.
                        activePlayers.values.toList().forEach { player ->
                            when (stateManager.getCueState(player.cueId)) {
                                PLAYING -> {
                                    player.pause()
                                }

                                PAUSED -> {
                                    player.start()
                                }

                                else -> { /* do nothing */ }
                            }
                        }
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        displayUserMessage(R.string.an_error_occurred)
                    }
                } else {
                    // Pause or Play the targeted cue
                    activePlayers[cue.target]?.let { player ->
                        when (stateManager.getCueState(player.cueId)) {
                            PLAYING -> {
                                player.pause()
                            }

                            PAUSED -> {
                                player.start()
                            }

                            else -> { /* do nothing */ }
                        }
                    }
                }
                // PAUSE_PLAY completes at once, so any AFTER_PREVIOUS follower runs straight away.
                onFadeOrPauseCueComplete(cue.cueId)
            }
        }

        // Check if the current cue has any WITH_PREVIOUS tied cues to run immediately after
        stateManager.cueMap[cue.cueId]?.let { cueIndex ->
            if (cueIndex < stateManager.cueList.size - 1) {
                val nextCue = stateManager.cueList[cueIndex + 1]
                if (nextCue.triggerType == TriggerType.WITH_PREVIOUS.dbValue) {
                    // Check if the next cue has a delay
                    if (nextCue.delay == 0.0f) {
                        // Run the next cue immediately if there's no delay
                        runCue(nextCue)
                    } else {
                        // Run the next cue as a delayed cue
                        runDelayedCue(nextCue)
                    }
                }
            }
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun runCueNow(e: RunCueNowEvent) {
        // If the target is PLAYING or PAUSED, stop it before running again
        val listOfRunningCueStates = listOf(PLAYING, PAUSED)
        if (listOfRunningCueStates.contains(stateManager.getCueState(e.cue.cueId))) {
            activePlayers[e.cue.cueId]?.stopAndRemove()
        }
        if (e.cue.delay > 0.0f) {
            runDelayedCue(e.cue)
        } else {
            runCue(e.cue)
        }
    }


    fun setSelectedCueIndex(index: Int) {
        // Ensure the index is within valid bounds of the cueList
        val coercedIndex = if (stateManager.cueList.isEmpty()) {
            -1  // If the list is empty, no valid index exists
        } else {
            index.coerceIn(0, stateManager.cueList.size - 1)  // Coerce index to valid range
        }
        selectedCueIndex.value = coercedIndex

        // Update the selected cue based on the coerced index
        selectedCueIndex.value?.let {
            selectedCue.value = if (it >= 0) stateManager.cueList[it] else null
            // onCreate calls this before prefsHelper is assigned. The guard avoids touching it
            // there, and skips writing back the index that was just read.
            if (::prefsHelper.isInitialized) { prefsHelper.setCurrentCueIndex(it) }
        }
    }

    fun runDelayedCue(delayedCue: Cue) {
        // Track when the Delayed Cue is set to run. Note that the selectedCueIndex does not change
        stateManager.setCueState(delayedCue.cueId, PENDING)
        refreshCueListDisplay()

        val job = Job()
        // The job is keyed by cueId, so scheduling the same cue again cancels and replaces the
        // earlier job.
        delayedCueJobs.put(delayedCue.cueId, job)?.cancel()
        CoroutineScope(Dispatchers.Default + job).launch {
            val delay = delayedCue.delay
            if (delay <= 0f) return@launch

            val targetTimeMs = (delay * 1000).toLong()
            var elapsedMs = 0L
            var lastSecondsShown = 0L
            val tickMs = 50L
            // Elapsed time is counted in nominal 50 ms ticks rather than read from a clock, so the
            // real wait is at least the delay. A cancelled job leaves the loop early.
            while (elapsedMs < targetTimeMs && !job.isCancelled) {
                delay(tickMs)
                elapsedMs += tickMs
                // Worked example: a 2.5 s delay gives targetTimeMs 2500. After the first tick,
                // (2450 / 1000) + 1 = 3. At 550 ms elapsed, 1950 / 1000 + 1 = 2. At 2500 ms it is
                // 0 / 1000 + 1 = 1, so the countdown never shows 0. An event is posted only when
                // the whole-second value changes.
                val secondsRemaining = (targetTimeMs - elapsedMs) / 1000 + 1
                if (secondsRemaining != lastSecondsShown) {
                    lastSecondsShown = secondsRemaining
                    delayedCue.delayRemaining = secondsRemaining
                    EventBus.getDefault().post(DelayProgressEvent(delayedCue))
                }
            }
            if (job.isCancelled) return@launch
            // Cue fires
            withContext(Dispatchers.Main) {
                delayedCueJobs.remove(delayedCue.cueId)
                stateManager.setCueState(delayedCue.cueId, INACTIVE)
                refreshCueListDisplay()
                runCue(delayedCue)
            }
        }
    }

    private fun playAudioCue(cue: Cue) {
        // Skip extensions the Oboe engine does not support
        val audioEngine = prefsHelper.getAudioEngine(this)
        if (audioEngine == getString(R.string.audio_engine_oboe_label)) {
            // When the name has no dot, the extension is "" and the file is rejected. "track.WAV"
            // matches because of the lowercase conversion.
            val extension = cue.target.substringAfterLast('.', "")
            val supportedExtensions = listOf("wav", "mp3", "ogg", "flac")
            if (extension.lowercase(Locale.ROOT) !in supportedExtensions) {
                displayUserMessage(R.string.oboe_unsupported_format)
                return
            }
        }

        // Fade out and stop all other running Audio Cues if Solo Cue mode is enabled
        if (prefsHelper.isSoloCueEnabled()) {
            activePlayers.values.forEach { player ->
                if (player.cueId != cue.cueId) {
                    // Other players fade over the Stop All duration, with the same final flag that
                    // fadeCue passes for a stop target.
                    player.fadeCue("", 0, 0, 0, prefsHelper.getStopAllDuration(), true)
                }
            }
        }

        // Request audio focus
        requestAudioFocusIfNeeded()

        // Start the service in the foreground
        startInForeground()

        // Hold the partial wake lock
        if (!wakeLock.isHeld) {
            // The lock is not reference counted, so one release frees it. The timeout bounds how
            // long it is held if it is never released.
            wakeLock.acquire(3600000) // 1 hour timeout
        }

        if (activePlayers.containsKey(cue.cueId)) {
            activePlayers[cue.cueId]?.playAudioCue()
        } else {
            // Prepare the cue and start playing it
            prepareAudioCue(cue, true)
        }
    }

    internal fun refreshCueListDisplay() {
        EventBus.getDefault().post(RefreshDisplayEvent(false))
    }

    private fun startCurrentPlayer() {
        activePlayers.values.find {
            stateManager.getCueState(it.cueId) == PAUSED
        }?.start()
    }

    fun onAudioCueComplete(cueId: String, playedToEnd: Boolean?) {
        // Remove the cue from our tracking maps
        activePlayers.remove(cueId)
        stateManager.removeActiveAudioCue(cueId)

        // Update the notification
        updateNotification(null)

        // Handle after previous cues
        runAfterPreviousCue(cueId)

        // Set the cue state to INACTIVE and notify any observers
        sendNotifyCueComplete(cueId)

        // If the cue played to the end, skip a following STOP cue that targets it
        if (true == playedToEnd) {
            skipNextCueIfStop(cueId)
        }

        abandonAudioFocusIfNeeded()
    }

    fun onFadeOrPauseCueComplete(cueId: String) {
        // Run any afterPrevious cues
        runAfterPreviousCue(cueId)
        // Set the cue state to INACTIVE and notify any observers
        sendNotifyCueComplete(cueId)
    }

    fun onPrepared(cueId: String, duration: Int) {
        sendNotifyAudioCuePrepared(cueId, duration)
    }

    private fun runAfterPreviousCue(cueId: String) {
        // Only run the next cue if it's marked "afterPrevious" and has not been canceled due to stopping before it started
        if (afterPreviousCuesCanceled.contains(cueId)) {
            // Remove the cueId from the canceled set
            afterPreviousCuesCanceled.remove(cueId)
            return
        }

        // Soundboard mode always chains. Other modes chain only after GO has set
        // afterPreviousCuesOK.
        if ((prefsHelper.showMode == SHOW_MODE_SOUNDBOARD) || afterPreviousCuesOK) {
            // Determine if there is an afterPrevious cue that follows
            stateManager.cueMap[cueId]?.let { cueIndex ->
                if (cueIndex < stateManager.cueList.size - 1) {
                    val nextCue = stateManager.cueList[cueIndex + 1]
                    if (nextCue.triggerType == TriggerType.AFTER_PREVIOUS.dbValue) {
                        // Check if the next afterPrevious cue has a delay
                        if (nextCue.delay == 0.0f) {
                            // Run the next cue immediately if there's no delay
                            runCue(nextCue)
                        } else {
                            // Run the next cue as a delayed cue
                            runDelayedCue(nextCue)
                        }
                    } else if (prefsHelper.skipStopCues()) {
                        if (CueHelper.isStopCue(nextCue) && nextCue.target == cueId) {
                            // Jump past stop cues if the stopped cue is the currently selected one
                            val currentCueId = selectedCue.value?.cueId
                            // This is the index after the selected cue. Selected index 3 gives 4,
                            // and no selection gives 0.
                            val currentCueIndex = selectedCueIndex.value?.plus(1) ?: 0
                            if (nextCue.cueId == currentCueId) {
                                try {
                                    // Directly check if the next after the stop cue is 'after previous'
                                    val futureCue = stateManager.cueList[currentCueIndex]
                                    if (futureCue.type == Cue.CUE_TYPE_AUDIO && futureCue.triggerType == TriggerType.AFTER_PREVIOUS.dbValue) {
                                        if (futureCue.delay > 0.0f) {
                                            runDelayedCue(futureCue)
                                        } else {
                                            runCue(futureCue)
                                        }
                                    }
                                } catch (_: IndexOutOfBoundsException) {
                                    // Do nothing if we are at the end of the list
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun skipNextCueIfStop(currentCueId: String) {
        // Handle automatically skipping STOP cues, except in Soundboard mode
        if (prefsHelper.skipStopCues()) {
            // Skip over the next cue if it is a STOP cue and the STOP refers _to_ the currently stopped cue
            val nextCue: Cue? = selectedCue.value
            if (null != nextCue) {
                // A stop cue that stops everything (Cue.FADE_ALL) also counts as targeting this
                // cue.
                if ((prefsHelper.showMode != SHOW_MODE_SOUNDBOARD) && CueHelper.isStopCue(nextCue) && (listOf(currentCueId, Cue.FADE_ALL).contains(nextCue.target))) {
                    advanceToNextGoCue(true)
                }
            }
        }
    }

    private fun sendNotifyAudioCuePrepared(cueId: String, duration: Int) {
        // Do not update cue state to PREPARED if it's already in pending
        if (stateManager.getCueState(cueId) != PENDING) {
            stateManager.setCueState(cueId, PREPARED)
            EventBus.getDefault().post(CuePreparedEvent(cueId, duration))
        }
    }

    private fun sendNotifyCueComplete(cueId: String) {
        stateManager.setCueState(cueId, INACTIVE)
        EventBus.getDefault().post(CueCompleteEvent(cueId))
        EventBus.getDefault().post(RefreshDisplayEvent(false))
    }

    @Throws(CueValidationException::class)
    private fun fadeCue(cue: Cue) {
        if (cue.target == Cue.FADE_ALL) {
            if (activePlayers.isNotEmpty()) {
                // Create a copy to iterate safely
                val playersSnapshot = activePlayers.values.toList()
                playersSnapshot.forEach { player ->
                    // A stopping fade also takes paused cues, which stop at once below.
                    if (player.isPlaying || (cue.stopTarget == 1 && stateManager.getCueState(player.cueId) == PAUSED)) {
                        if (cue.stopTarget == 1) {
                            // If the current cue is a 'stop' cue then add all running cues to afterPreviousCuesCanceled
                            afterPreviousCuesCanceled.add(player.cueId)
                        }
                        // Stop paused cues immediately instead of fading them
                        val effectiveDuration = if (
                            cue.stopTarget == 1 &&
                            stateManager.getCueState(player.cue.cueId) == PAUSED
                        ) 0.0f else cue.duration

                        player.fadeCue(
                            cue.cueId,
                            cue.masterVolume,
                            cue.leftVolume,
                            cue.rightVolume,
                            effectiveDuration,
                            (cue.stopTarget == 1)
                        )
                    }
                }
            }
        } else {
            // If not 'Fade All' then confirm the targeted cue is still active
            if ((cue.cueIndex != SYNTHETIC_CUE_INDEX) && (!stateManager.activeAudioCues.contains(cue.target))) {
                displayUserMessage(R.string.target_cue_not_playing)
            } else {
                activePlayers[cue.target]?.fadeCue(
                    cue.cueId,
                    cue.masterVolume,
                    cue.leftVolume,
                    cue.rightVolume,
                    cue.duration,
                    (cue.stopTarget==1)
                ) ?: throw CueValidationException(getString(R.string.target_cue_not_playing))
            }
        }
    }

    @Throws(CueValidationException::class)
    private fun stopCue(cue: Cue) {

        // If the stop cue is 'Stop All' then stop every running Audio Cue
        if (cue.target == Cue.FADE_ALL) {
            // Create a copy to iterate safely
            val playersSnapshot = activePlayers.values.toList()
            // The loop uses a snapshot because each player is removed from activePlayers inside
            // it.
            playersSnapshot.forEach { player ->
                // If there are any fade cues running, set their state to INACTIVE
                stopRunningFadeCue(player.cueId)
                // Stop the audio
                player.stop()
                // Set the player and cue states and clean up
                stateManager.removeActiveAudioCue(player.cueId)
                stateManager.setCueState(player.cueId, INACTIVE)
                activePlayers.remove(player.cueId)
            }
            // Clear notification
            updateNotification(null)
            refreshCueListDisplay()
            EventBus.getDefault().post(UpdateControlPanelEvent)
        } else {
            // Stop the audio and clean up for the cue being terminated
            activePlayers[cue.target]?.stopAndRemove() ?: throw CueValidationException(getString(R.string.target_cue_not_playing))
            stopRunningFadeCue(cue.target)
        }
        // Handle after previous cues
        runAfterPreviousCue(cue.cueId)
    }

    private fun stopRunningFadeCue(cueId: String) {
        stateManager.cueList.forEach {
            // If there's a running 'Fade' then set its state to 'INACTIVE'
            if ((it.type == Cue.CUE_TYPE_FADE) && (it.target == cueId) && stateManager.getCueState(it.cueId) == PLAYING) {
                stateManager.setCueState(it.cueId, INACTIVE)
            }
        }
    }

    private fun startInForeground() {
        // The same channel id is used in buildNotification. On API 26 and above, the channel must
        // exist before the notification is posted.

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Foreground channel - show the non-dismissable service notification
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Audio Cues Service Channel", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }

        // Get cue title from cueList for the first activeAudioCue
        val cueMessage = if (stateManager.activeAudioCues.isEmpty()) {
            getString(R.string.no_cues_playing)
        } else {
            // The title comes from the first active audio cue. An id missing from cueMap falls
            // back to the no-cues message.
            stateManager.cueMap[stateManager.activeAudioCues[0]]?.let { stateManager.cueList[it].title } ?: getString(R.string.no_cues_playing)
        }

        val notification = buildNotification(cueMessage)
        try {
            // Below API 30, 0 is passed as the service type.
            val serviceType = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                0
            } else {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            }
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, serviceType)
            // Mark as foreground if no exception is thrown
            isForeground = true
        } catch (e: Exception) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && e is android.app.ForegroundServiceStartNotAllowedException) {
                Log.e("QzService", "Not allowed to start foreground service", e)
            } else {
                Log.e("QzService", "Failed to start service in foreground", e)
            }
            // If the service was not in the foreground and it tried to start in the foreground but failed, stop the service to prevent leaks
            if (!isForeground) {
                stopSelf()
            }
        }
    }

    private fun updateNotification(cueTitle: String?) {
        // This leaves the foreground state when nothing is playing or pending, but the service
        // keeps running. stopIfIdle is what stops it.
        if (activePlayers.isEmpty() && delayedCueJobs.isEmpty()) {
            // No running Audio Cues or Delayed Cues, so stop foreground service
            isForeground = false
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
            return
        }
        val notification = buildNotification(cueTitle)
        if (!isForeground) {
            val serviceType = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                0
            }
            try {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, serviceType)
                isForeground = true
            } catch (e: Exception) {
                // Log that the foreground service could not be started
                Log.e("QzService", "Failed to start foreground", e)
                return
            }
        } else {
            // Using the same id, NOTIFICATION_ID, replaces the existing foreground notification instead of
            // adding another.
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    private fun buildNotification(message: String?): Notification {

        // Open the app's main activity when the notification is clicked
        val notificationIntent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Use helper methods to build PendingIntents for each action
        val playPendingIntent = getPendingIntent(NOTIFICATION_PLAY)
        val pausePendingIntent = getPendingIntent(NOTIFICATION_PAUSE)
        val stopAllPendingIntent = getPendingIntent(NOTIFICATION_STOP_ALL)

        // Show "Now playing" with the cue title, or the no-cues message
        val contentTitle = if (message == getString(R.string.no_cues_playing)) {
            message
        } else {
            getString(R.string.now_playing)
        }
        val contentText = if (message == getString(R.string.no_cues_playing)) { "" } else { message }

        // Build the notification
        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOnlyAlertOnce(true)
            .setSound(null)
            .addAction(0, getString(R.string.pause), pausePendingIntent)
            .addAction(0, getString(R.string.play), playPendingIntent)
            .addAction(0, getString(R.string.stop_all), stopAllPendingIntent)
            .build()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateNotification(e: UpdateNotificationEvent) {
        updateNotification(e.cueTitle)
    }

    private fun getPendingIntent(action: String): PendingIntent {
        val intent = Intent(this, QzService::class.java).apply {
            this.action = action
        }
        // All three actions share requestCode 0. Their Intents differ by action, so each gets its
        // own PendingIntent.
        return PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun pauseCurrentPlayer() {
        // Find the first player that is currently playing
        activePlayers.values.find {
            it.isPlaying
        }?.pause()
    }

    override fun onDestroy() {
        // A duration of -1 uses the Stop All duration from the preferences.
        stopAllCues(false, -1.0f)
        releaseAudioFocus()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        isForeground = false
        super.onDestroy()
    }

    fun stopAllCues(prepareCurrentCue: Boolean, duration: Float) {

        // Cancel all delayed cues
        delayedCueJobs.values.forEach { it.cancel() }
        // Cancelled jobs never fire their cue, because the loop checks job.isCancelled before
        // firing.
        delayedCueJobs.clear()

        // Disable afterPrevious cues as we're stopping everything and resetting the show
        afterPreviousCuesOK = false
        // Clear the afterPreviousCuesCanceled set so those cues will all still run
        afterPreviousCuesCanceled.clear()

        var stopAllDuration = duration

        // If no duration is passed in (-1), use the Stop All duration from the preferences
        if (stopAllDuration == -1.0f) {
            stopAllDuration = prefsHelper.getStopAllDuration()
        }
        try {
            // Stop all running Audio Cues
            runCue(CueHelper.getStopAllCue(stopAllDuration))
        } catch (e: CueValidationException) {
            displayUserMessage(getString(R.string.no_cues_playing))
        }
        updateNotification(null)
        // Clear running cue states for active fade cues, or all cues if stopAllDuration is 0
        if (stopAllDuration == 0.0f) {
            stateManager.clearCueStates()
        } else {
            // Collect running FADE cues
            val runningFadeCues = mutableListOf<Cue>()
            stateManager.cueList.forEach {
                if ((it.type == Cue.CUE_TYPE_FADE) && (stateManager.getCueState(it.cueId) == PLAYING)) {
                    runningFadeCues.add(it)
                }
            }
            // Clear their state
            runningFadeCues.forEach {
                stateManager.setCueState(it.cueId, INACTIVE)
            }
        }
        EventBus.getDefault().post(RefreshDisplayEvent(prepareCurrentCue))
        EventBus.getDefault().post(UpdateControlPanelEvent)
    }

    // Audio focus handling functions
    private fun requestAudioFocusIfNeeded() {
        // Focus is requested once and held until released or permanently lost, so repeated plays
        // do not request it again.
        if (hasAudioFocus) return
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setOnAudioFocusChangeListener(this)
                .build()

            val focusRequestResult = audioManager.requestAudioFocus(audioFocusRequest!!)
            hasAudioFocus = (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        } else {
            @Suppress("DEPRECATION")
            val focusRequestResult = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            hasAudioFocus = (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        }
    }

    private fun releaseAudioFocus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            audioFocusRequest = null
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(this)
        }
        hasAudioFocus = false
    }

    private fun abandonAudioFocusIfNeeded() {
        // Focus is kept while any cue is playing or waiting on a delay.
        if (hasAudioFocus && activePlayers.isEmpty() && delayedCueJobs.isEmpty()) {
            releaseAudioFocus()
        }
    }

    // Implement OnAudioFocusChangeListener
    override fun onAudioFocusChange(focusChange: Int) {
        // Only a permanent loss clears the flag, so the next playAudioCue requests focus again.
        // Transient losses are not handled here.
        when (focusChange) {
            // We gained audio focus
            AudioManager.AUDIOFOCUS_GAIN -> hasAudioFocus = true
            // We lost audio focus
            AudioManager.AUDIOFOCUS_LOSS -> {
                hasAudioFocus = false
                audioFocusRequest = null
            }
        }
    }

    fun stopIfIdle() {
        // The service stops only when no player and no delayed cue remains.
        if (activePlayers.isEmpty() && delayedCueJobs.isEmpty()) {
            isForeground = false
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
            stopSelf()
        }
    }

    fun stopPlayer(cue: Cue) {
        val player = activePlayers[cue.cueId]
        if (player != null) {
            player.stop()
            activePlayers.remove(cue.cueId)
            stateManager.removeActiveAudioCue(cue.cueId)
            updateNotification(null)
        }
        // This runs even when no player existed for the cue, so focus is still dropped if nothing
        // else is active.
        abandonAudioFocusIfNeeded()
    }

}
