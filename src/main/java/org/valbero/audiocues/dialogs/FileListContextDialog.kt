/*
 * Offers create-cue, rename and delete actions for one file, and reports the chosen action's label
 * with the file name to the host. The file name arrives through the arguments set by newInstance
 * and doubles as the dialog title. The host receives the row text rather than an index, so it must
 * compare it with the same string resources to decide what to do.
 */
package org.valbero.audiocues.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R

private const val FILE_KEY = "file_key"

class FileListContextDialog: DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(fileName: String): FileListContextDialog {
            val fragment = FileListContextDialog()
            val args = Bundle()
            args.putString(FILE_KEY, fileName)
            fragment.arguments = args
            return fragment
        }
    }

    interface FileListContextDialogListener {
        /**
         * fileName is nullable because the argument is read with a safe call; a fragment built
         * without newInstance reports null.
         */
        fun onContextDialogSelect(selected: String, fileName: String?)
    }

    private lateinit var listener: FileListContextDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as FileListContextDialogListener
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener interface
            throw ClassCastException("Caller must implement Listener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Labels are read from resources on each build so they follow the current locale; which
        // indexes this array, so row 1 is always rename.
        val dialogItems = arrayOf(requireContext().getString(R.string.create_cue), requireContext().getString(R.string.rename), requireContext().getString(R.string.delete))

        val args = arguments
        val fileName = args?.getString(FILE_KEY)

        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
                .setTitle(fileName)
                .setItems(dialogItems, { _, which ->
                    listener.onContextDialogSelect(dialogItems[which], fileName)
                    // The dialog closes after the callback returns, whichever action was chosen.
                    dismiss()
                })

        // Create the AlertDialog object and return it
        return builder.create()
    }
}
