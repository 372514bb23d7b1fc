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
        val prefs = PreferencesHelper.getInstance(context)
        val cue = when {
            cueType != CUE_TYPE_AUDIO -> Cue(type = cueType, masterVolume = 0, leftVolume = 0, rightVolume = 0,
                    duration = if (cueType == CUE_TYPE_FADE) prefs.defaultFadeDuration else 0f)
            fileName != null -> getAudioCue(context, "", fileName).apply {
                duration = FileHelper(context).getAudioFileDuration(prefs.currentShowTitle, fileName).toFloat()
            }
            else -> Cue(target = context.getString(R.string.not_assigned)).apply {
                setVolume(prefs.defaultVolume, prefs.defaultVolume, prefs.defaultVolume)
            }
        }
        val hasSelection = selectedCue != null && selectedIndex in 0 until size
        cue.cueIndex = if (hasSelection) selectedIndex + 1 else size
        val selectedNumber = if (hasSelection) selectedCue?.cueNumber?.toIntOrNull() else null
        cue.cueNumber = (selectedNumber?.plus(1) ?: (cue.cueIndex + 1)).toString()
        return cue
    }

    /**
     * Fades the cue out over the given seconds and stops it.
     */
    fun getFadeOutCue(cue: Cue, seconds: Float): Cue =
            Cue(cueIndex = SYNTHETIC_CUE_INDEX, title = cue.title, target = cue.cueId, type = CUE_TYPE_FADE,
                    masterVolume = 0, leftVolume = 0, rightVolume = 0, duration = seconds, stopTarget = 1)

    /** Titled, since the service checks each cue that it runs and a cue needs a title. */
    fun getSyntheticPausePlayCue(): Cue = Cue(cueIndex = SYNTHETIC_CUE_INDEX, title = "Pause / Play", type = CUE_TYPE_PAUSE_PLAY)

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
