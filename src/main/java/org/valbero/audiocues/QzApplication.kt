/*
 * Connects the Flic2 buttons when the process starts and turns each click or hold into EventBus
 * events. onCreate sets up the Flic2Manager on the main looper, then connects every button it
 * returns and attaches a listener to each. Each press posts a FlashScreenEvent first.
 * dispatchFlicEvent then looks up the action set for that button's address and posts the matching
 * event. Last, it posts a RunCueNowEvent if CueStateManager has a cue bound to that button and
 * interaction. WorkManager gets a default configuration.
 */
package org.valbero.audiocues

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.widget.Toast

import androidx.work.Configuration

import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2ButtonListener
import io.flic.flic2libandroid.Flic2Manager

import org.greenrobot.eventbus.EventBus
import org.valbero.audiocues.model.FlicEvent
import org.valbero.audiocues.util.ACTION_CLICK_GO
import org.valbero.audiocues.util.ACTION_PAUSE_PLAY
import org.valbero.audiocues.util.ACTION_RESTART
import org.valbero.audiocues.util.ACTION_STOP_ALL
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.FlashScreenEvent
import org.valbero.audiocues.util.FlicHelper
import org.valbero.audiocues.util.GoButtonEvent
import org.valbero.audiocues.util.PauseOrPlayEvent
import org.valbero.audiocues.util.RestartAllCuesEvent
import org.valbero.audiocues.util.RunCueNowEvent
import org.valbero.audiocues.util.StopAllPlayersEvent

class QzApplication : Application(), Configuration.Provider {
    private lateinit var flicManager: Flic2Manager
    private lateinit var flicHelper: FlicHelper

    /**
     * Implementing Configuration.Provider makes WorkManager take its setup from here, and this
     * uses the builder's defaults unchanged.
     */
    override val workManagerConfiguration: Configuration
        get() =    Configuration.Builder().build()

    /**
     * Each call adds another listener, so wiring the same button twice makes every press dispatch
     * twice.
     */
    fun listenToButton(button: Flic2Button) {
        button.addListener(object : Flic2ButtonListener() {

            override fun onButtonClickOrHold(
                button: Flic2Button,
                wasQueued: Boolean,
                lastQueued: Boolean,
                timestamp: Long,
                isClick: Boolean,
                isHold: Boolean
            ) {
                // The flash is posted for every click or hold, before any lookup and whether or
                // not an action or cue is assigned.
                EventBus.getDefault().post(FlashScreenEvent)
                dispatchFlicEvent(button, isClick, isHold)
            }
        })
    }

    /**
     * The suppression covers the Bluetooth permission lint check. A revoked permission is caught
     * below as SecurityException instead.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        val appContext = applicationContext

        // Pass a Handler on the main thread explicitly
        flicManager = Flic2Manager.initAndGetInstance(appContext, Handler(mainLooper))
        flicHelper = FlicHelper(appContext)

        // If the exception is thrown partway through the loop, earlier buttons stay connected and
        // listened to, and the rest are skipped.
        try {
            // BLE access starts here, this may trigger SecurityException
            for (button in flicManager.getButtons()) {
                button.connect()
                listenToButton(button)
            }
        } catch (e: SecurityException) {
            Toast.makeText(appContext, R.string.bluetooth_revoked_message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Two separate lookups run for each press, so one press can both post a control event and
     * start a cue. A press that is neither click nor hold maps to an empty action, which matches
     * no branch.
     */
    private fun dispatchFlicEvent(button: Flic2Button, isClick: Boolean, isHold: Boolean) {
        // Event the main Activity to perform the stated non-standard actions for button
        val action = if (isClick) flicHelper.getClickAction(button.getBdAddr()).actionString
                    else if (isHold) flicHelper.getHoldAction(button.getBdAddr()).actionString
                    else ""
        when (action) {
            ACTION_PAUSE_PLAY -> EventBus.getDefault().post(PauseOrPlayEvent())
            ACTION_CLICK_GO -> EventBus.getDefault().post(GoButtonEvent())
            ACTION_STOP_ALL -> EventBus.getDefault().post(StopAllPlayersEvent())
            ACTION_RESTART -> EventBus.getDefault().post(RestartAllCuesEvent())
            else -> Unit
        }
        // Event the main Activity to execute assigned audio cue
        val interaction = if (isClick) FlicEvent.ON_CLICK.name else if (isHold) FlicEvent.ON_HOLD.name else ""
        val cue = CueStateManager.getFlicEventCue(button.getBdAddr(), interaction)
        // A null result means no cue is bound to this button and interaction.
        if (cue != null ) EventBus.getDefault().post(RunCueNowEvent(cue))
    }
}
