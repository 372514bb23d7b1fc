/*
 * Checks a cue and reports each problem by throwing CueValidationException with a message for the
 * user, returning normally when the cue passes. validateCue rejects a null or untitled cue, then
 * dispatches on cue.type to a per-type check, and rejects unknown types. Audio cues need an
 * assigned target file that exists for the given show title. Fade and stop cues need a non-empty
 * target. Go-to and pause/play cues get no checks beyond the title.
 */
package org.valbero.audiocues.util

import android.content.Context
import android.text.TextUtils
import org.valbero.audiocues.R
import org.valbero.audiocues.exceptions.CueValidationException
import org.valbero.audiocues.exceptions.FileSystemException
import org.valbero.audiocues.model.Cue

object CueValidator {

    private fun validateAudioCue(context: Context, cue: Cue, currentShowTitle: String) {
        // An unset target holds the localized not_assigned text, so it is compared against that
        // string.
        if (cue.target == context.getString(R.string.not_assigned)) {
            throw CueValidationException(context.getString(R.string.target_audio_file_not_set))
        }
        try {
            val fileHelper = FileHelper(context.applicationContext)
            if (!fileHelper.audioFileExists(cue.target, currentShowTitle)) {
                throw CueValidationException("Target audio file ${cue.target} not found")
            }
        } catch (e: FileSystemException) {
            throw CueValidationException(e.message ?: "")
        }

    }

    private fun validateFadeCue(context: Context, cue: Cue) {
        if (TextUtils.isEmpty(cue.target)) {
            throw CueValidationException(context.getString(R.string.target_audio_cue_not_set))
        }
    }

    private fun validateGoToCue(context: Context, cue: Cue) {
    }

    private fun validatePausePlayCue(context: Context, cue: Cue) {
    }

    private fun validateStopCue(context: Context, cue: Cue) {
        if (TextUtils.isEmpty(cue.target)) {
            throw CueValidationException(context.getString(R.string.target_audio_cue_not_set))
        }
    }

    fun validateCue(context: Context, cue: Cue?, currentShowTitle: String) {
        if (cue == null) {
            throw CueValidationException(context.getString(R.string.unexpected_condition_message))
        }
        // All cues must have a title
        if (TextUtils.isEmpty(cue.title)) {
            throw CueValidationException(context.getString(R.string.cue_title_not_set))
        }
        when (cue.type) {
            Cue.CUE_TYPE_AUDIO -> validateAudioCue(context, cue, currentShowTitle)
            Cue.CUE_TYPE_FADE -> validateFadeCue(context, cue)
            Cue.CUE_TYPE_GO_TO -> validateGoToCue(context, cue)
            Cue.CUE_TYPE_PAUSE_PLAY -> validatePausePlayCue(context, cue)
            Cue.CUE_TYPE_STOP -> validateStopCue(context, cue)
            else -> throw CueValidationException("Unexpected cue type")
        }
    }
}
