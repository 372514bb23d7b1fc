package org.valbero.audiocues.util

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import org.greenrobot.eventbus.EventBus
import org.valbero.audiocues.R

class AudioHelper {

    companion object {
        /**
         * A scale of 1.0 restores normal durations; at scale 0 animators jump straight to their
         * end value.
         */
        fun forceAnimatorDurationScale(context: Context) {
            // if system animations are disabled, try to reset the animator duration scale
            // through reflection (only on O and above); warn the user if that fails
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) {
                try {
                    // setDurationScale is not public API, so it is looked up by reflection and
                    // invoked statically with a null receiver; catching Throwable turns any
                    // failure into the warning.
                    val setDurationScale =
                        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.java)
                    setDurationScale.invoke(null, 1.0F)
                } catch (e: Throwable) {
                    EventBus.getDefault()
                        .post(DisplayUserMessageEvent(context.getString(R.string.disabled_fades_warning)))
                }
            }
        }
    }
}
