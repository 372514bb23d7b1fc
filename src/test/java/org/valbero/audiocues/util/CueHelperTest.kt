/*
 * Robolectric tests of how new cues are placed, numbered and given defaults from shared
 * preferences, and of how the service plays an audio cue. The service test plays a cue with a
 * fade-in, pauses and resumes it through EventBus, then fades it out. setUp calls
 * AppTestSupport.resetProcess before each test. The second test registers this class on the
 * default EventBus so that onComplete collects completed cue ids. It also records each
 * ShadowMediaPlayer created, so it can read the volume of the one player.
 */
package org.valbero.audiocues.util

import androidx.preference.PreferenceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.AppTestSupport.idle
import org.valbero.audiocues.AppTestSupport.idleFor
import org.valbero.audiocues.R
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.util.CueStateManager.CueState.INACTIVE
import org.valbero.audiocues.util.CueStateManager.CueState.PAUSED
import org.valbero.audiocues.util.CueStateManager.CueState.PLAYING

@RunWith(RobolectricTestRunner::class)
class CueHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Fills only while this object is registered on the default EventBus, which only the playback
     * test does.
     */
    private val completed = mutableListOf<String>()

    @Subscribe
    fun onComplete(e: CueCompleteEvent) { completed.add(e.cueId) }

    @Before
    fun setUp() = AppTestSupport.resetProcess()

    /**
     * Lets one assertion compare master, left and right volume together.
     */
    private fun Cue.volumes() = listOf(masterVolume, leftVolume, rightVolume)

    @Test
    fun aNewCueFollowsTheSelectedCueOrEndsTheListWithTheNextNumberAndItsTypesDefaults() {
        // The volume key is a literal, but the fade key comes from a string resource; commit
        // writes both before getNewCue reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_default_volume", "40")
            .putString(context.getString(R.string.pref_default_fade_duration), "2.5").commit()

        // With a selected cue at index 2 numbered "7", the new cue goes right after it (index 3,
        // number "8"), ignoring the count of 5. It has no target yet and takes 40 for every
        // volume.
        val audio = CueHelper.getNewCue(context, Cue.CUE_TYPE_AUDIO, null, 5, Cue(cueNumber = "7"), 2)
        assertEquals(listOf(3, "8", context.getString(R.string.not_assigned)), listOf(audio.cueIndex, audio.cueNumber, audio.target))
        assertEquals(listOf(40, 40, 40), audio.volumes())

        // With no selected cue (null, -1), the cue ends the list: index 5 equals the count passed,
        // and its number is "6". A fade cue takes the 2.5 preference as its duration.
        val fade = CueHelper.getNewCue(context, Cue.CUE_TYPE_FADE, null, 5, null, -1)
        assertEquals(listOf(5, "6", "", 2.5f), listOf(fade.cueIndex, fade.cueNumber, fade.target, fade.duration))
        // The other control cue types get duration 0 even though a fade duration preference is
        // set.
        for (type in listOf(Cue.CUE_TYPE_STOP, Cue.CUE_TYPE_PAUSE_PLAY, Cue.CUE_TYPE_GO_TO)) {
            val cue = CueHelper.getNewCue(context, type, null, 0, null, -1)
            assertEquals(listOf(type, 0, "1", "", 0f), listOf(cue.type, cue.cueIndex, cue.cueNumber, cue.target, cue.duration))
        }

        // The title drops the ".mp3" extension, while the target keeps the full file name.
        val fromFile = CueHelper.getNewCue(context, Cue.CUE_TYPE_AUDIO, "Rain Storm.mp3", 5, null, -1)
        assertEquals(listOf("Rain Storm", "Rain Storm.mp3", 5, "6"), listOf(fromFile.title, fromFile.target, fromFile.cueIndex, fromFile.cueNumber))
        val listed = CueHelper.getAudioCue(context, "show-1", "Rain Storm.mp3")
        assertEquals(listOf("show-1", "Rain Storm", "Rain Storm.mp3", 40, 40, 40),
            listOf(listed.showId, listed.title, listed.target) + listed.volumes())
    }

    @Test
    fun theServiceFadesInAnAudioCuePausesAndPlaysAllAndFadesOutTheStoppedCue() {
        AppTestSupport.audioFile("Show", "a.wav", 3000)
        // The 0.8 checked below matches a master volume of 80 out of 100 with both sides at full.
        val music = Cue(title = "Music", target = "a.wav", masterVolume = 80, leftVolume = 100, rightVolume = 100, fadeInDuration = 0.5f)
        AppTestSupport.openShow("Show", music)
        val service = AppTestSupport.bindableService().startCommand(0, 1).get()
        service.setSelectedCueIndex(0)
        EventBus.getDefault().register(this)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Each player created from here on is recorded; single() below also checks that exactly
        // one was made.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        try {
            service.onGoButtonClick()
            idle()
            assertEquals(PLAYING, CueStateManager.getCueState(music.cueId))
            // Volume 0 right after the start shows that the fade-in begins from silence.
            assertEquals(0f, players.single().leftVolume)
            // 600 runs past the 0.5 fade-in, so the player has reached its full level.
            idleFor(600)
            assertEquals(0.8f, players.single().leftVolume, 0.001f)
            // By now exactly one completion event has come for a cue other than the music cue.
            assertEquals(1, completed.filter { it != music.cueId }.size)

            // Each state is checked straight after its post, without idling; the first post pauses
            // and the second resumes.
            EventBus.getDefault().post(PauseOrPlayEvent())
            assertEquals(PAUSED, CueStateManager.getCueState(music.cueId))
            EventBus.getDefault().post(PauseOrPlayEvent())
            assertEquals(PLAYING, CueStateManager.getCueState(music.cueId))

            service.runCue(CueHelper.getFadeOutCue(music, 0.3f))
            idleFor(400)
            assertEquals(INACTIVE, CueStateManager.getCueState(music.cueId))
            assertFalse(service.isPlaying(music))
        } finally {
            // Clears the static listener so that later tests don't keep adding players to this
            // list.
            ShadowMediaPlayer.setCreateListener(null)
        }
    }
}
