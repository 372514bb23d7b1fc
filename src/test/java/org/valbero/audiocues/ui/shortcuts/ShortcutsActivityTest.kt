/*
 * Walks ShortcutsActivity through three flows: remapping the GO shortcut with ShortcutDialog,
 * resetting all shortcuts to defaults, and restoring an open dialog from saved state after a
 * process reset. row() maps an action to the ListView child at the same index the action has in
 * ShortcutsHelper.shortcutsAsList. Key events are sent straight to the dialog's window, and the
 * new key is committed only when OK is pressed.
 */
package org.valbero.audiocues.ui.shortcuts

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.R
import org.valbero.audiocues.dialogs.ShortcutDialog
import org.valbero.audiocues.util.SHORTCUT_DIALOG
import org.valbero.audiocues.util.ShortcutsHelper

@RunWith(RobolectricTestRunner::class)
class ShortcutsActivityTest {

    @Test
    fun aShortcutIsChangedWithTheDialogAndResetToDefaults() {
        val controller = Robolectric.buildActivity(ShortcutsActivity::class.java).setup()
        val activity = controller.get()
        val helper = ShortcutsHelper.getInstance(activity)
        val list = activity.findViewById<ListView>(R.id.shortcutsView)
        // getChildAt reaches only rows the ListView has laid out, looked up by the action's
        // position in shortcutsAsList.
        fun row(action: Int) = list.getChildAt(helper.shortcutsAsList.indexOfFirst { it.action == action })

        row(ShortcutsHelper.GO_BUTTON).performClick()
        AppTestSupport.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(SHORTCUT_DIALOG) as ShortcutDialog
        val window = dialog.requireDialog()
        // A space press must make tv_status visible before the next key is sent.
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
        assertEquals(android.view.View.VISIBLE, window.findViewById<TextView>(R.id.tv_status).visibility)
        // G is the key that counts, because OK is pressed after it.
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G))
        window.findViewById<Button>(R.id.btnOk).performClick()
        AppTestSupport.idle()

        assertEquals(KeyEvent.KEYCODE_G, helper.shortcuts[ShortcutsHelper.GO_BUTTON])
        assertEquals(helper.getKeyStrokeName(KeyEvent.KEYCODE_G), row(ShortcutsHelper.GO_BUTTON).findViewById<TextView>(R.id.tvKeystroke).text)

        activity.findViewById<Button>(R.id.resetButton).performClick()
        // No idle is needed; the reset has changed the mapping by the time the click returns.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, helper.shortcuts[ShortcutsHelper.GO_BUTTON])

        // An open dialog is restored in a new process, before the screen has made the helper.
        AppTestSupport.idle()
        row(ShortcutsHelper.GO_BUTTON).performClick()
        AppTestSupport.idle()
        // The bundle holds the open ShortcutDialog. resetProcess then clears process state, so the
        // restored activity and its dialog start without an existing helper.
        val state = Bundle().also { controller.saveInstanceState(it) }
        AppTestSupport.resetProcess()
        val restored = Robolectric.buildActivity(ShortcutsActivity::class.java).setup(state).get()
        val restoredDialog = restored.supportFragmentManager.findFragmentByTag(SHORTCUT_DIALOG) as ShortcutDialog
        // The restored prompt names the default key, so after the reset above the dialog reads the
        // stored mapping.
        assertEquals(restored.getString(R.string.keystroke_prompt, helper.getKeyStrokeName(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)),
            restoredDialog.requireDialog().findViewById<TextView>(R.id.tvKeystroke).text.toString())
    }
}
