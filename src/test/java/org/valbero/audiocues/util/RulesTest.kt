/*
 * Checks rules the app enforces: which show titles and cues are refused and with which message,
 * and what cloning and parcelling keep or reset. It also checks the default actions of an unknown
 * Flic button and how key shortcuts start, are set and are reset. Every test runs against the
 * Robolectric application context.
 */
package org.valbero.audiocues.util

import android.content.Context
import android.os.Parcel
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.exceptions.CueValidationException
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.FlicAction
import org.valbero.audiocues.model.Show
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun showTitlesMustBeGivenFreeOfReservedCharactersAndUnique() {
        // A stored show titled "Taken" gives the uniqueness check something to collide with.
        QzDataSource(context).apply { open(); createShow(Show(showTitle = "Taken")); close() }
        // Returns the message of the exception; assertThrows fails the test when nothing is
        // thrown.
        fun refusal(title: String) = assertThrows(RuntimeException::class.java) { ShowValidator.validateShowTitle(context, title) }.message

        assertEquals(context.getString(R.string.title_required_error), refusal(""))
        // A "/" counts as a reserved character.
        assertEquals(context.getString(R.string.title_invalid_reserved_chars), refusal("Act 1/2"))
        assertEquals(context.getString(R.string.unique_title_required_error), refusal("Taken"))
        ShowValidator.validateShowTitle(context, "Free")
    }

    @Test
    fun cuesNeedATitleAndATargetAndAnAudioFileThatExists() {
        // "Show" names the show whose storage folder is searched for the target audio file.
        fun refusal(cue: Cue) = assertThrows(CueValidationException::class.java) { CueValidator.validateCue(context, cue, "Show") }.message

        assertEquals(context.getString(R.string.cue_title_not_set), refusal(Cue(title = "")))
        // A target equal to the not_assigned text counts as not set.
        assertEquals(context.getString(R.string.target_audio_file_not_set),
            refusal(Cue(title = "Intro", target = context.getString(R.string.not_assigned))))
        // This message is a literal that includes the file name, not a string resource.
        assertEquals("Target audio file a.wav not found", refusal(Cue(title = "Intro", target = "a.wav")))
        assertEquals(context.getString(R.string.target_audio_cue_not_set), refusal(Cue(title = "Fade", type = Cue.CUE_TYPE_FADE)))
        assertEquals(context.getString(R.string.target_audio_cue_not_set), refusal(Cue(title = "Stop", type = Cue.CUE_TYPE_STOP)))

        // Four zero bytes under the show's folder satisfy the check, so only the file's existence
        // is tested here.
        val folder = FileHelper(context).requireAppStorageDirectory("Show")
        File(folder, "a.wav").writeBytes(ByteArray(4))
        CueValidator.validateCue(context, Cue(title = "Intro", target = "a.wav"), "Show")
        // A go-to cue passes with its default target, unlike fade and stop cues.
        CueValidator.validateCue(context, Cue(title = "Go", type = Cue.CUE_TYPE_GO_TO), "Show")
    }

    @Test
    fun aCloneIsANewUnnumberedCueAfterItsSourceAShowCloneANewShowAndAParcelKeepsEveryField() {
        val cue = Cue(cueIndex = 3, cueNumber = "4", title = "Rain", target = "rain.wav", stopTime = 2f,
            shortcut = KeyEvent.KEYCODE_A, flicAddress = "80:E4", flicEvent = "ON_HOLD", cueNote = "soft")
        val clone = cue.clone()
        assertNotEquals(cue.cueId, clone.cueId)
        // The clone goes right after its source, so index 3 becomes 4.
        assertEquals(4, clone.cueIndex)
        // The number, shortcut (-1), Flic address and Flic event are cleared, so the clone
        // triggers nothing the source does.
        assertEquals(listOf("", -1, "", ""), listOf(clone.cueNumber, clone.shortcut, clone.flicAddress, clone.flicEvent))
        assertEquals("Rain", clone.title)
        val show = Show(showTitle = "Gala", cueList = listOf(cue))
        val copy = show.clone()
        assertNotEquals(show.showId, copy.showId)
        // Apart from its id, the cloned show equals the source, cue list included.
        assertEquals(show.copy(showId = copy.showId), copy)

        val parcel = Parcel.obtain()
        cue.writeToParcel(parcel, 0)
        // Rewinds the parcel so that reading starts at the first written field.
        parcel.setDataPosition(0)
        assertEquals(cue, Cue.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun aFlicButtonWithNoStoredActionsGoesOnClickAndStopsAllOnHold() {
        assertEquals(FlicAction.GO, FlicHelper(context).getClickAction("80:E4:DA:00:00:99"))
        assertEquals(FlicAction.STOP_ALL, FlicHelper(context).getHoldAction("80:E4:DA:00:00:99"))
    }

    @Test
    fun shortcutsStartAtTheirDefaultsAndCanBeSetAndReset() {
        // Reset first so the test starts from the defaults, whatever an earlier call set.
        val helper = ShortcutsHelper.getInstance(context)
        helper.resetDefaults()
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, helper.shortcuts[ShortcutsHelper.GO_BUTTON])
        assertEquals(true, helper.isReserved(KeyEvent.KEYCODE_SPACE))

        helper.setShortcut(ShortcutsHelper.GO_BUTTON, KeyEvent.KEYCODE_G)
        assertEquals(true, helper.isKeyAssigned(KeyEvent.KEYCODE_G))
        assertEquals(context.getString(R.string.go_button), helper.getActionAsString(KeyEvent.KEYCODE_G))

        // A reset removes the custom key again, so G is no longer assigned.
        helper.resetDefaults()
        assertEquals(false, helper.isKeyAssigned(KeyEvent.KEYCODE_G))
    }
}
