package org.valbero.audiocues.audio

import androidx.preference.PreferenceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.AppTestSupport.idleFor
import org.valbero.audiocues.R
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.CueStateManager.CueState.INACTIVE
import org.valbero.audiocues.util.CueStateManager.CueState.PAUSED
import org.valbero.audiocues.util.CueStateManager.CueState.PENDING
import org.valbero.audiocues.util.CueStateManager.CueState.PLAYING
import org.valbero.audiocues.util.DelayProgressEvent
import org.valbero.audiocues.util.DisplayUserMessageEvent

@RunWith(RobolectricTestRunner::class)
class QzServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: QzService
    private val messages = mutableListOf<String>()
    private val countdown = mutableListOf<Long>()

    @Subscribe
    fun onMessage(e: DisplayUserMessageEvent) { messages.add(e.message) }

    @Subscribe
    fun onCountdown(e: DelayProgressEvent) { countdown.add(e.cue.delayRemaining) }

    @Before
    fun setUp() {
        AppTestSupport.resetProcess()
        EventBus.getDefault().register(this)
    }

    private fun start(vararg cues: Cue) {
        AppTestSupport.audioFile("Show", "a.wav", 2000)
        AppTestSupport.audioFile("Show", "b.wav", 3000)
        AppTestSupport.openShow("Show", *cues)
        service = AppTestSupport.bindableService().startCommand(0, 1).get()
        service.setSelectedCueIndex(0)
    }

    private fun audio(title: String, file: String = "a.wav", trigger: TriggerType = TriggerType.ON_GO_BUTTON, delay: Float = 0f) =
        Cue(title = title, target = file, triggerType = trigger.dbValue, delay = delay)

    private fun state(cue: Cue) = CueStateManager.getCueState(cue.cueId)

    @Test
    fun goPlaysTheSelectedAudioCueToItsEndAndSelectsTheNextCue() {
        val first = audio("First")
        val second = audio("Second", "b.wav")
        start(first, second)

        service.onGoButtonClick()
        AppTestSupport.idle()
        assertEquals(PLAYING, state(first))
        assertTrue(service.isPlaying(first))
        assertEquals(1, service.selectedCueIndex.value)

        idleFor(2500)
        assertEquals(INACTIVE, state(first))
        assertTrue(CueStateManager.activeAudioCues.isEmpty())

        // The selected cue is prepared ahead, as the main screen does; GO plays that player.
        service.prepareAudioCue(second, false)
        service.lastGOPressTime = 0
        service.onGoButtonClick()
        idleFor(100)
        assertEquals(PLAYING, state(second))
    }

    @Test
    fun followingCuesRunWithAndAfterThePreviousOne() {
        val first = audio("First")
        val with = audio("With", "b.wav", TriggerType.WITH_PREVIOUS)
        val after = audio("After", "a.wav", TriggerType.AFTER_PREVIOUS)
        start(first, with, after)

        service.onGoButtonClick()
        AppTestSupport.idle()
        assertEquals(listOf(PLAYING, PLAYING, INACTIVE), listOf(state(first), state(with), state(after)))

        idleFor(3100)
        assertEquals(PLAYING, state(after))
    }

    @Test
    fun aFadeCueFadesItsTargetAndStopsItWhenItSaysSo() {
        val music = audio("Music")
        val fade = Cue(title = "Fade", type = Cue.CUE_TYPE_FADE, target = music.cueId, masterVolume = 20, duration = 0.5f)
        val fadeOut = Cue(title = "Out", type = Cue.CUE_TYPE_FADE, target = music.cueId, masterVolume = 0, duration = 0.5f, stopTarget = 1)
        start(music, fade, fadeOut)

        service.onGoButtonClick()
        service.lastGOPressTime = 0
        service.onGoButtonClick()
        AppTestSupport.idle()
        assertEquals(PLAYING, state(fade))
        idleFor(600)
        assertEquals(INACTIVE, state(fade))
        assertEquals(PLAYING, state(music))

        service.onGoButtonClick()
        idleFor(600)
        assertEquals(INACTIVE, state(music))
        assertFalse(service.isPlaying(music))
    }

    @Test
    fun stopCuesAndStopAllStopPlayingAndPausedCues() {
        val one = audio("One")
        val two = audio("Two", "b.wav", TriggerType.WITH_PREVIOUS)
        val stop = Cue(title = "Stop one", type = Cue.CUE_TYPE_STOP, target = one.cueId)
        start(one, two, stop)
        service.onGoButtonClick()
        AppTestSupport.idle()

        service.setSelectedCueIndex(2)
        service.lastGOPressTime = 0
        service.onGoButtonClick()
        AppTestSupport.idle()
        assertEquals(INACTIVE, state(one))
        assertEquals(PLAYING, state(two))

        service.pauseCue(two)
        assertEquals(PAUSED, state(two))
        service.stopAllCues(false, 0.5f)
        idleFor(600)
        assertEquals(INACTIVE, state(two))
        assertTrue(CueStateManager.activeAudioCues.isEmpty())
    }

    @Test
    fun pausePlayTogglesAndGoToSelectsOrPlaysItsTarget() {
        val music = audio("Music")
        val toggle = Cue(title = "Toggle", type = Cue.CUE_TYPE_PAUSE_PLAY, target = music.cueId)
        val select = Cue(title = "Back", type = Cue.CUE_TYPE_GO_TO, target = music.cueId)
        val play = Cue(title = "Play", type = Cue.CUE_TYPE_GO_TO, target = music.cueId, playNow = 1)
        start(music, toggle, select, play)
        service.onGoButtonClick()

        service.runCue(toggle)
        assertEquals(PAUSED, state(music))
        service.runCue(toggle)
        assertEquals(PLAYING, state(music))

        service.stopAllCues(false, 0f)
        AppTestSupport.idle()
        service.setSelectedCueIndex(2)
        service.runCue(select)
        assertEquals(0, service.selectedCueIndex.value)
        assertEquals(INACTIVE, state(music))
        service.runCue(play)
        assertEquals(PLAYING, state(music))
    }

    @Test
    fun aDelayedCueCountsDownThenPlays() {
        val late = audio("Late", delay = 2f)
        start(late)

        service.onGoButtonClick()
        assertEquals(PENDING, state(late))
        AppTestSupport.waitUntil { state(late) == PLAYING }
        assertEquals(PLAYING, state(late))
        assertEquals(listOf(2L, 1L), countdown)

        // Run twice while waiting, it is one pending cue, which Stop All cancels.
        service.stopAllCues(false, 0f)
        AppTestSupport.idle()
        service.runDelayedCue(late)
        service.runDelayedCue(late)
        service.stopAllCues(false, 0f)
        Thread.sleep(2300)
        idleFor(100)
        assertEquals(INACTIVE, state(late))
    }

    @Test
    fun theNotificationsPauseAndPlayActionsAct() {
        val music = audio("Music")
        start(music)
        service.onGoButtonClick()

        val notification = shadowOf(service).lastForegroundNotification
        val (pause, play, stopAll) = notification.actions.map { shadowOf(it.actionIntent).savedIntent }
        assertEquals(listOf(R.string.pause, R.string.play, R.string.stop_all).map { app.getString(it) },
            notification.actions.map { it.title.toString() })

        service.onStartCommand(pause, 0, 2)
        assertEquals(PAUSED, state(music))
        service.onStartCommand(play, 0, 3)
        assertEquals(PLAYING, state(music))
        service.onStartCommand(stopAll, 0, 4)
        idleFor(1100)
        assertEquals(INACTIVE, state(music))
    }

    @Test
    fun theNativeEngineIsUsedWhenTheSettingSaysSo() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_audio_engine), app.getString(R.string.audio_engine_oboe_label)).commit()
        val music = audio("Music")
        start(music)
        AppTestSupport.audioFile("Show", "a.wav", 300)

        service.onGoButtonClick()
        AppTestSupport.idle()
        assertEquals(PLAYING, state(music))
        assertTrue(service.isPlaying(music))
        AppTestSupport.waitUntil { state(music) == INACTIVE }
        assertEquals(INACTIVE, state(music))
    }

    @Test
    fun goRefusesMissingFilesInvalidCuesAndTapsTooFast() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_minimum_time_between_taps), "10").commit()
        val missing = audio("Missing", "gone.wav")
        val untitled = audio("")
        val music = audio("Music")
        start(missing, untitled, music)

        service.onGoButtonClick()
        assertEquals(listOf("Target audio file gone.wav not found"), messages)
        service.setSelectedCueIndex(1)
        service.onGoButtonClick()
        assertEquals(app.getString(R.string.too_fast_warning), messages.last())

        service.lastGOPressTime = 0
        service.onGoButtonClick()
        assertEquals(app.getString(R.string.cue_title_not_set), messages.last())
        assertEquals(INACTIVE, state(untitled))

        // A cue run by itself is checked, not the selected one.
        service.runCue(music)
        assertEquals(PLAYING, state(music))
    }
}
