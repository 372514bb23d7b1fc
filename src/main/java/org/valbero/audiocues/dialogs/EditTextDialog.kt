package org.valbero.audiocues.dialogs

/**
 * These keys are private to this file, so only its code uses these entries.
 */
private const val PROMPT_KEY = "prompt_key"
private const val VALUE_KEY = "value_key"
// TEMP placeholder
class EditTextDialog : androidx.fragment.app.DialogFragment() {
    interface EditTextDialogListener { fun onEditTextDialogOK(text: String, tag: String?) }
    companion object { fun newInstance(prompt: String, value: String) = EditTextDialog() }
}
