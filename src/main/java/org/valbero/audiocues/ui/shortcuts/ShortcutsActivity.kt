/*
 * Shows ShortcutsHelper's shortcuts in a list and writes changes back through it. After each
 * change, whether a reset or a new key from the dialog, the change is saved first and then the
 * whole list is rebuilt from the helper, so the screen shows the stored state.
 */
package org.valbero.audiocues.ui.shortcuts

import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import org.valbero.audiocues.R
import org.valbero.audiocues.dialogs.ShortcutDialog
import org.valbero.audiocues.model.KeyboardShortcut
import org.valbero.audiocues.util.SHORTCUT_DIALOG
import org.valbero.audiocues.util.ShortcutsHelper

/**
 * Lists the keyboard shortcut of each action; a row opens ShortcutDialog to capture a new key.
 */
class ShortcutsActivity : AppCompatActivity(), ShortcutListAdapter.ShortcutListListener,
    ShortcutDialog.ShortcutDialogListener {

    private lateinit var shortcutsHelper: ShortcutsHelper
    private lateinit var shortcutsView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortcuts)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        shortcutsHelper = ShortcutsHelper.getInstance(this)
        shortcutsView = findViewById(R.id.shortcutsView)
        findViewById<Button>(R.id.resetButton).setOnClickListener {
            shortcutsHelper.resetDefaults()
            showShortcuts()
        }
        showShortcuts()
    }

    private fun showShortcuts() {
        // A new adapter is built on every call instead of notifying the old one.
        shortcutsView.adapter = ShortcutListAdapter(this, shortcutsHelper.shortcutsAsList)
    }

    override fun onEditButtonClick(shortcut: KeyboardShortcut) {
        // The dialog gets the action and its current keystroke, and returns them through
        // onShortcutDialogOK.
        ShortcutDialog.newInstance(shortcut.action, shortcut.keystroke)
            .show(supportFragmentManager, SHORTCUT_DIALOG)
    }

    override fun onShortcutDialogOK(action: Int, keystroke: Int) {
        shortcutsHelper.setShortcut(action, keystroke)
        showShortcuts()
    }
}
