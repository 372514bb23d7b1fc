@file:JvmName("FlicHelperKt")

package org.valbero.audiocues.util

/**
 * SharedPreferences file holding click actions, keyed by button address.
 */
const val CLICK_ACTIONS = "flic_click_action_preferences"

/**
 * SharedPreferences file holding hold actions, keyed by button address.
 */
const val HOLD_ACTIONS = "flic_hold_action_preferences"
