package org.valbero.audiocues.util

import android.content.Context
import org.valbero.audiocues.R
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Cue.Companion.CUE_TYPE_AUDIO
import org.valbero.audiocues.model.Cue.Companion.CUE_TYPE_FADE
import org.valbero.audiocues.model.Cue.Companion.CUE_TYPE_PAUSE_PLAY
import org.valbero.audiocues.model.Cue.Companion.CUE_TYPE_STOP
import java.io.File

/**
 * Builds the cues that the app makes itself: new cues for the editor and the synthetic cues that
 * QzService runs for fade-ins, Stop All and Pause/Play all. Synthetic cues carry
 * SYNTHETIC_CUE_INDEX; an empty target on a FADE or PAUSE_PLAY cue means every running cue.
 */
object CueHelper {

    fun getAudioCue(context: Context, showId: String, fileName: String): Cue {
        val volume = PreferencesHelper.getInstance(context).defaultVolume
        return Cue(showId = showId, title = File(fileName).nameWithoutExtension, target = fileName,
                masterVolume = volume, leftVolume = volume, rightVolume = volume)
    }

    /**
     * A cue of the given type, placed after the selected cue (or at the end) and numbered after it.
     */
    fun getNewCue(context: Context, cueType: String, fileName: String?, size: Int, selectedCue: Cue?, selectedIndex: Int): Cue {
        val cue = if (cueType == CUE_TYPE_AUDIO) {
            fileName?.let { getAudioCue(context, "", it) }
                    ?: Cue(target = context.getString(R.string.not_assigned)).apply {
                        val volume = PreferencesHelper.getInstance(context).defaultVolume
                        setVolume(volume, volume, volume)
                    }
        } else {
            Cue(type = cueType, masterVolume = 0, leftVolume = 0, rightVolume = 0)
        }
        if (cueType == CUE_TYPE_FADE) {
            cue.duration = PreferencesHelper.getInstance(context).defaultFadeDuration
        }
        val hasSelection = selectedCue != null && selectedIndex in 0 until size
        cue.cueIndex = if (hasSelection) selectedIndex + 1 else size
        cue.cueNumber = (selectedCue?.cueNumber?.toIntOrNull()?.plus(1) ?: (cue.cueIndex + 1)).toString()
        return cue
    }

    /**
     * Fades the cue out over the given seconds and stops it.
     */
    @Throws(org.valbero.audiocues.exceptions.CueValidationException::class)
    fun getFadeOutCue(cue: Cue, seconds: Float): Cue =
            Cue(cueIndex = SYNTHETIC_CUE_INDEX, title = cue.title, target = cue.cueId, type = CUE_TYPE_FADE,
                    masterVolume = 0, leftVolume = 0, rightVolume = 0, duration = seconds, stopTarget = 1)

    fun getSyntheticPausePlayCue(): Cue = Cue(cueIndex = SYNTHETIC_CUE_INDEX, type = CUE_TYPE_PAUSE_PLAY)

    /**
     * The fade-in of an audio cue: from silence up to the cue's own volumes over its fade-in time.
     */
    fun getSyntheticFadeCue(cue: Cue): Cue =
            Cue(cueIndex = SYNTHETIC_CUE_INDEX, title = cue.title, target = cue.cueId, type = CUE_TYPE_FADE,
                    masterVolume = cue.masterVolume, leftVolume = cue.leftVolume, rightVolume = cue.rightVolume,
                    duration = cue.fadeInDuration)

    fun isStopCue(cue: Cue): Boolean = cue.type == CUE_TYPE_STOP

    fun getStopAllCue(duration: Float): Cue =
            Cue(cueIndex = SYNTHETIC_CUE_INDEX, type = CUE_TYPE_FADE, masterVolume = 0, leftVolume = 0,
                    rightVolume = 0, duration = duration, stopTarget = 1)
}
