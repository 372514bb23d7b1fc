/*
 * Shows an OK/Cancel alert and reports the choice to the hosting context through
 * YesNoDialogListener. The title and message travel in the fragment arguments, so a recreated
 * dialog can rebuild its text. The listener also receives the fragment tag, which lets one host
 * tell several dialogs apart.
 */
package org.valbero.audiocues.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

private const val TITLE_KEY = "title_key"
private const val MESSAGE_KEY = "message_key"

class YesNoDialog : DialogFragment() {

    private lateinit var listener: YesNoDialogListener

    companion object {

        @JvmStatic
        fun display(manager: FragmentManager, title: String, message: String, tag: String?) {
            newInstance(title, message).show(manager, tag)
        }

        @JvmStatic
        fun newInstance(title: String, message: String): YesNoDialog {
            val dialog = YesNoDialog()
            val bundle = Bundle()
            bundle.putString(TITLE_KEY, title)
            bundle.putString(MESSAGE_KEY, message)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * The host context must implement YesNoDialogListener, otherwise attaching fails with a
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as YesNoDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Caller must implement Listener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(TITLE_KEY)
        val message = arguments?.getString(MESSAGE_KEY)
        // Both buttons share this listener: OK gives true, Cancel gives false, and the dialog is
        // dismissed after the callback.
        val clickListener = DialogInterface.OnClickListener { _, which ->
            val yes = which == DialogInterface.BUTTON_POSITIVE
            listener.onYesNoDialogResponse(yes, tag)
            dismiss()
        }
        return AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
    }

    interface YesNoDialogListener {
        fun onYesNoDialogResponse(response: Boolean, tag: String?)
    }
}
