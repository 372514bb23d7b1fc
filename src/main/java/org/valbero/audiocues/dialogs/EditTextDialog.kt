/*
 * Shows a custom dialog with a prompt and a text field, and returns the edited text to the host
 * when OK is pressed. newInstance stores the prompt and starting value in the arguments, and
 * onAttach requires the host to implement the listener. onCreateView inflates the layout, fills it
 * from the arguments and wires the buttons. The fragment's tag is passed back with the text so
 * that one host can tell several such dialogs apart.
 */
package org.valbero.audiocues.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.databinding.DialogEditTextBinding

private const val PROMPT_KEY = "prompt_key"
private const val VALUE_KEY = "value_key"

class EditTextDialog : DialogFragment() {
    private lateinit var binding: DialogEditTextBinding
    private lateinit var listener: EditTextDialogListener

    interface EditTextDialogListener {
        fun onEditTextDialogOK(text: String, tag: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The failed cast is rethrown with a clearer message, so the dialog cannot attach to a
        // host lacking the callback.
        listener = try {
            context as EditTextDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Caller must implement Listener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout supplies its own prompt, so the window title bar is dropped.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogEditTextBinding.inflate(layoutInflater)
        binding.tvPrompt.text = arguments?.getString(PROMPT_KEY)
        binding.etValue.setText(arguments?.getString(VALUE_KEY))
        binding.btnOk.setOnClickListener {
            // The text is passed exactly as typed; an empty field yields an empty string.
            listener.onEditTextDialogOK(binding.etValue.text.toString(), tag)
            dismiss()
        }
        // Cancel only dismisses, so the host hears nothing when the user backs out.
        binding.btnCancel.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(prompt: String, value: String): EditTextDialog {
            val dialog = EditTextDialog()
            val args = Bundle()
            args.putString(PROMPT_KEY, prompt)
            args.putString(VALUE_KEY, value)
            dialog.arguments = args
            return dialog
        }
    }
}
