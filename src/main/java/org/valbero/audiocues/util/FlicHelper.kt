/*
 * Maps Flic 2 buttons, identified by Bluetooth address, to app actions and display labels. Click
 * and hold choices are stored in two separate private SharedPreferences files keyed by address,
 * and GO and STOP_ALL are the defaults when nothing is saved. The companion functions look buttons
 * up in Flic2Manager's current button list to build text such as "Name: event", falling back to
 * the not_assigned string.
 */
package org.valbero.audiocues.util

import android.content.Context
import android.content.SharedPreferences
import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2Manager
import org.valbero.audiocues.R
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.FlicAction
import org.valbero.audiocues.model.FlicEvent

const val CLICK_ACTIONS = "flic_click_action_preferences"

const val HOLD_ACTIONS = "flic_hold_action_preferences"

class FlicHelper(context: Context) {

    private var clickActionPrefs: SharedPreferences = context.getSharedPreferences(CLICK_ACTIONS, Context.MODE_PRIVATE)
    private var holdActionPrefs: SharedPreferences = context.getSharedPreferences(HOLD_ACTIONS, Context.MODE_PRIVATE)

    fun getClickAction(buttonAddress: String): FlicAction {
        // An unsaved address falls back to GO, and the stored string is turned back into a
        // FlicAction by getByAction.
        val actionName = clickActionPrefs.getString(buttonAddress, FlicAction.GO.actionString)
        return FlicAction.getByAction(actionName)
    }

    fun getHoldAction(buttonAddress: String): FlicAction {
        val actionName = holdActionPrefs.getString(buttonAddress, FlicAction.STOP_ALL.actionString)
        return FlicAction.getByAction(actionName)
    }

    fun setButtonName(buttonAddress: String, buttonName: String) {
        // Does nothing when the manager knows no button with this address.
        val button = Flic2Manager.getInstance().getButtonByBdAddr(buttonAddress)
        button?.name = buttonName
    }

    fun setClickAction(buttonAddress: String, action: String) {
        val editor = clickActionPrefs.edit()
        editor.putString(buttonAddress, action)
        // apply makes the value visible to getClickAction at once but writes it to disk in the
        // background.
        editor.apply()
    }

    fun setHoldAction(buttonAddress: String, action: String) {
        val editor = holdActionPrefs.edit()
        editor.putString(buttonAddress, action)
        editor.apply()
    }

    companion object {
        fun getButtonByLabel(label: String): Flic2Button? {
            val buttons = Flic2Manager.getInstance().buttons
            // Matches either the button name or its address and returns the first such button, or
            // null.
            return buttons.firstOrNull { it.name == label || it.bdAddr == label }
        }

        fun getCueFlicEventLabel(context: Context, button: Flic2Button?, event: FlicEvent?): String {
            // An empty button name falls back to the address; a null button or an empty or null
            // event label gives not_assigned.
            val buttonName = button?.name?.ifEmpty { button.bdAddr }
            return if (
                buttonName != null &&
                event?.label != null &&
                event.label.isNotEmpty()
            ) {
                "$buttonName: ${event.label}"
            } else
                context.getString(R.string.not_assigned)
        }

        fun getEventString(context: Context, cue: Cue): String {
            var displayName: String = context.getString(R.string.not_assigned)

            // Both the event name and the address must be set; otherwise, or when no known button
            // has that address, the label stays not_assigned.
            if (cue.flicEvent.isNotEmpty() && cue.flicAddress.isNotEmpty()) {
                for (button in Flic2Manager.getInstance().buttons) {
                    if (button.bdAddr == cue.flicAddress) {
                        displayName = button.name.ifEmpty { button.bdAddr }
                        break
                    }
                }
            }

            // When a button was found, an event name that getByName does not recognise still
            // yields not_assigned.
            return if (displayName == context.getString(R.string.not_assigned)) {
                displayName
            } else
                FlicEvent.getByName(cue.flicEvent)?.let {
                    "$displayName: $it"
                } ?: context.getString(R.string.not_assigned)
        }
    }
}
