/*
 * Shows a titled menu of actions for one cue and reports the chosen action's label, together with
 * the cue, back to the hosting activity. The caller builds it through newInstance, which stores
 * the cue and a flag in the arguments. onAttach binds the host as listener, onCreate fills the
 * shared action labels from string resources, and onCreateDialog reads the arguments to pick the
 * menu items. The selected row's text itself is what gets passed back, so the host compares it
 * with the companion's ACTION_ values.
 */
package org.valbero.audiocues.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.model.Cue

private const val CUE_KEY = "cue_key"
private const val LEVELS_COPIED_KEY = "levels_copied_key"

class CueListContextDialog: DialogFragment() {
    private lateinit var listener: CueListContextDialogListener
    companion object {
        /**
         * levelsCopied decides whether the paste-levels entry is offered; both values live in the
         * arguments Bundle, so the fragment framework restores them when it recreates the dialog.
         */
        fun newInstance(cue: Cue, levelsCopied: Boolean): CueListContextDialog {
            val fragment = CueListContextDialog()
            val args = Bundle()
            args.putParcelable(CUE_KEY, cue)
            args.putBoolean(LEVELS_COPIED_KEY, levelsCopied)
            fragment.arguments = args
            return fragment
        }

        /**
         * These labels are resolved from resources in onCreate; reading any of them before a
         * dialog has run onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var ACTION_EDIT: String
        lateinit var ACTION_DELETE: String
        lateinit var ACTION_DUPLICATE: String
        lateinit var ACTION_COPY_LEVELS: String
        lateinit var ACTION_PASTE_LEVELS: String
    }

    interface CueListContextDialogListener {
        fun onContextDialogSelect(selected: String, cue: Cue)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A host that does not implement the interface fails here at attach time rather than
            // later, when an item is selected.
            listener = context as CueListContextDialogListener
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener interface
            throw ClassCastException("Caller must implement Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        ACTION_EDIT = context.getString(R.string.edit)
        ACTION_DELETE = context.getString(R.string.delete)
        ACTION_DUPLICATE = context.getString(R.string.duplicate)
        ACTION_COPY_LEVELS = context.getString(R.string.copy_levels)
        ACTION_PASTE_LEVELS = context.getString(R.string.paste_levels)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments

        val cue: Cue? = args?.getParcelable(CUE_KEY)
        if (cue == null) {
            // A dialog created without newInstance has no cue argument and stops here.
            throw AssertionError()
        }

        val levelsCopied = args?.getBoolean(LEVELS_COPIED_KEY, false) ?: false

        // Order matters because which indexes this array, e.g. tapping the fourth row yields
        // ACTION_COPY_LEVELS; paste is appended last, only when levels were copied.
        val dialogItems =
            if (levelsCopied) arrayOf(ACTION_EDIT, ACTION_DUPLICATE, ACTION_DELETE, ACTION_COPY_LEVELS, ACTION_PASTE_LEVELS)
            else arrayOf(ACTION_EDIT, ACTION_DUPLICATE, ACTION_DELETE, ACTION_COPY_LEVELS)

        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
                .setTitle(cue.title)
                .setItems(dialogItems, { _, which ->
                    listener.onContextDialogSelect(dialogItems[which], cue)
                    dismiss()
                })

        // Create the AlertDialog object and return it
        return builder.create()
    }
}
