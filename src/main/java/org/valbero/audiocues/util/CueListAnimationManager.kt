/*
 * Drives an animated icon in an ImageView that reflects a cue. Audio cues get an equalizer, fade
 * cues get fade up or fade down, and any other type hides the view. The view's tag holds the
 * drawable id now set; startAnimation reads it so it does not restart a running animation, and
 * stop clears it.
 */
package org.valbero.audiocues.util

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.widget.ImageView
import org.valbero.audiocues.R
import org.valbero.audiocues.model.Cue

class CueListAnimationManager(private val imageView: ImageView) {

    private var currentAnimation: AnimatedVectorDrawable? = null

    /**
     * Compares the fade cue's volume with its target's volume. For example, a fade at 0.2 aimed at
     * an audio cue at 0.8 gives fade down. Equal volumes, or a target missing from the map, give
     * fade up.
     */
    private fun fadeDrawable(cue: Cue, audioCueMap: Map<String, Cue>): Int {
        return audioCueMap[cue.target]?.let {
            if (cue.masterVolume < it.masterVolume) R.drawable.avd_fade_down
            else R.drawable.avd_fade_up
        } ?: R.drawable.avd_fade_up
    }

    fun startAnimation(cue: Cue, audioCueMap: Map<String, Cue>, animate: Boolean = true) {
        // set the button animation based on the cue
        val animationDrawableId = when (cue.type) {
            Cue.CUE_TYPE_AUDIO -> R.drawable.avd_equalizer
            Cue.CUE_TYPE_FADE -> fadeDrawable(cue, audioCueMap)
            else -> {
                imageView.visibility = View.INVISIBLE
                return
            }
        }

        // if we already have this animation running, we're done
        val existingDrawable = imageView.drawable
        // Reuses the drawable only when the same id is already running, so repeated calls do not
        // restart it from its first frame.
        if (existingDrawable is AnimatedVectorDrawable &&
            existingDrawable.isRunning &&
            imageView.tag == animationDrawableId
        ) {
            imageView.visibility = View.VISIBLE
            currentAnimation = existingDrawable
            return
        }

        // Stops the old drawable and clears the tag before loading the new one.
        stop()

        imageView.setImageResource(animationDrawableId)
        imageView.tag = animationDrawableId
        imageView.visibility = View.VISIBLE
        (imageView.drawable as? AnimatedVectorDrawable)?.let { anim ->
            currentAnimation = anim
            if (animate) {
                // When the view is detached, the start is deferred with post. The check inside
                // skips the start if a later call or stop has since changed the tag or the
                // drawable.
                if (imageView.isAttachedToWindow) anim.start()
                else imageView.post {
                    if (imageView.tag == animationDrawableId && imageView.drawable === anim) anim.start()
                }
            }
        }
    }

    fun stop() {
        // Clearing the tag makes the next startAnimation load a fresh drawable instead of reusing
        // this one.
        imageView.tag = null
        (imageView.drawable as? AnimatedVectorDrawable)?.stop()
        currentAnimation?.stop()
        currentAnimation = null
    }
}
