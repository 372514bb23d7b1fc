package org.valbero.audiocues.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.databinding.DialogEditTextBinding

/**
 * These keys are private to this file, so only its code uses these entries.
 */
private const val PROMPT_KEY = "prompt_key"
private const val VALUE_KEY = "value_key"

class EditTextDialog : DialogFragment() {
    private lateinit var listener: EditTextDialogListener

    interface EditTextDialogListener {
        fun onEditTextDialogOK(text: String, tag: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as EditTextDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogEditTextBinding.inflate(inflater, container, false)
        binding.tvPrompt.text = arguments?.getString(PROMPT_KEY)
        binding.etValue.setText(arguments?.getString(VALUE_KEY))
        binding.btnOk.setOnClickListener {
            listener.onEditTextDialogOK(binding.etValue.text.toString(), tag)
            dismiss()
        }
        binding.btnCancel.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(prompt: String, value: String): EditTextDialog {
            val fragment = EditTextDialog()
            fragment.arguments = Bundle().apply {
                putString(PROMPT_KEY, prompt)
                putString(VALUE_KEY, value)
            }
            return fragment
        }
    }
}
