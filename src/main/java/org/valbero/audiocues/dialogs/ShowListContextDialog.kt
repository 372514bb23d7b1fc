/*
 * Shows a titled list of four actions for one show and passes the chosen action back to the
 * hosting activity. A caller builds it with newInstance, which stores the show title in the
 * arguments. onAttach binds the host as the listener. onCreateDialog reads the title, refreshes
 * the shared action labels and builds the list. The listener receives the label text itself, so
 * callers match it against the ACTION_ constants.
 */
package org.valbero.audiocues.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.util.SHOW_TITLE_KEY

class ShowListContextDialog : DialogFragment() {

    interface ShowListContextDialogListener {
        fun onContextDialogSelect(selected: String)
    }

    private lateinit var listener: ShowListContextDialogListener // interface for passing data back to the calling activity

    companion object {
        /**
         * These labels are uninitialized until updateLabels runs, and reading one earlier throws
         * UninitializedPropertyAccessException; they hold the strings of the last context passed
         * in.
         */
        lateinit var ACTION_DELETE: String
        lateinit var ACTION_DUPLICATE: String
        lateinit var ACTION_OPEN: String
        lateinit var ACTION_RENAME: String

        @JvmStatic fun newInstance(showTitle: String)
                : ShowListContextDialog {
            val dialog =
                ShowListContextDialog()
            val args = Bundle()
            args.putString(SHOW_TITLE_KEY, showTitle)
            dialog.arguments = args
            return dialog
        }

        fun updateLabels(context: Context) {
            ACTION_DELETE = context.getString(R.string.delete)
            ACTION_DUPLICATE = context.getString(R.string.duplicate)
            ACTION_OPEN = context.getString(R.string.open)
            ACTION_RENAME = context.getString(R.string.rename)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // ClassCastException carrying a new message.
        listener = try {
            context as ShowListContextDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Caller must implement Listener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
        val bundle = arguments
        val showTitle = bundle?.getString(SHOW_TITLE_KEY)
        val options = arrayOf("", "", "", "")
        // Labels are reloaded on every creation so they match the current resources before being
        // copied in the order open, rename, duplicate, delete.
        updateLabels(requireContext())
        options[0] = ACTION_OPEN
        options[1] = ACTION_RENAME
        options[2] = ACTION_DUPLICATE
        options[3] = ACTION_DELETE

        // The click handler maps the chosen index back through options, so index 1 yields
        // ACTION_RENAME, and it dismisses the dialog after notifying the listener.
        return AlertDialog.Builder(activity)
            .setTitle(showTitle)
            .setItems(options,
                { dialog, selected ->
                    listener.onContextDialogSelect(options[selected])
                    dismiss()
            }).create()
    }
}
