/*
 * Asks for a starting cue number and whether renumbering should begin at the start, then passes
 * both to the hosting activity. newInstance stores the proposed starting cue in the arguments.
 * onAttach takes the activity as the listener. onCreateView fills in the fields, restores the
 * checkbox from PreferencesHelper and wires up the buttons. Only a number that parses reaches the
 * listener.
 */
package org.valbero.audiocues.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.DialogRenumberCuesBinding
import org.valbero.audiocues.util.PreferencesHelper

private const val STARTING_CUE_KEY = "selected_cue_key"

class RenumberCuesDialog : DialogFragment() {
    private lateinit var binding: DialogRenumberCuesBinding
    private lateinit var dialogListener: RenumberCuesDialogListener

    interface RenumberCuesDialogListener {
        fun onRenumberCuesDialogOK(fromStart: Boolean, startingNumber: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes this cast throw a ClassCastException
        // when the dialog attaches.
        dialogListener = context as RenumberCuesDialogListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogRenumberCuesBinding.inflate(layoutInflater)
        // A missing or non-numeric argument falls back to "1", so "12" is shown as is while "3a"
        // or "" is shown as "1".
        var startingCue = arguments?.getString(STARTING_CUE_KEY) ?: "1"
        try {
            Integer.parseInt(startingCue)
        } catch (e: NumberFormatException) {
            startingCue = "1"
        }
        binding.startingCue.setText(startingCue)
        // This puts the cursor after the last digit, so typing appends to the suggested number.
        binding.startingCue.setSelection(binding.startingCue.text.toString().length)
        val prefsHelper = PreferencesHelper.getInstance(context)
        binding.checkboxFromStart.isChecked = prefsHelper.renumberFromStart
        binding.btnOk.setOnClickListener {
            try {
                // Empty text or a value outside the Int range, such as "99999999999", throws here.
                // The toast is then shown and the dialog stays open.
                val startingNumber = binding.startingCue.text.toString().toInt()
                val renumberFromStart = binding.checkboxFromStart.isChecked
                // The checkbox choice is saved only after a valid OK, so Cancel leaves the stored
                // preference unchanged.
                prefsHelper.renumberFromStart = renumberFromStart
                dialogListener.onRenumberCuesDialogOK(renumberFromStart, startingNumber)
                dismiss()
            } catch (e: NumberFormatException) {
                Toast.makeText(context, R.string.starting_cue_must_be_number, Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnCancel.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(startingCue: String): RenumberCuesDialog {
            val fragment = RenumberCuesDialog()
            val args = Bundle()
            args.putString(STARTING_CUE_KEY, startingCue)
            fragment.arguments = args
            return fragment
        }
    }
}
