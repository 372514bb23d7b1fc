/*
 * Lets the user choose the keystroke for one shortcut action by pressing a key while the dialog is
 * open. newInstance stores the action and its current key code in the arguments. onCreateView
 * reads them into the action and keyCode fields, shows their labels and installs a key listener on
 * the dialog. Each fresh key press is checked against reserved keys, against keys known to
 * CueStateManager and against keys that ShortcutsHelper already has assigned. Only a key that
 * passes all three checks replaces keyCode. OK then reports the action and the current keyCode to
 * the activity, which must implement ShortcutDialogListener.
 */
package org.valbero.audiocues.dialogs

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.DialogShortcutEditBinding
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.ShortcutsHelper

private const val ACTION_KEY = "action_key"
private const val SHORTCUT_KEY = "value_key"

class ShortcutDialog : DialogFragment() {
    interface ShortcutDialogListener {
        fun onShortcutDialogOK(action: Int, keystroke: Int)
    }

    private val stateManager = CueStateManager
    /**
     * This is lazy because requireContext only works once the fragment is attached, so the helper
     * is fetched on first use in onCreateView.
     */
    private val mShortcutsHelper by lazy { ShortcutsHelper.getInstance(requireContext()) }
    private lateinit var binding: DialogShortcutEditBinding
    /**
     * This holds the key currently chosen in the dialog. It starts from the argument and changes
     * on Remove or on an accepted key press.
     */
    private var keyCode: Int? = null
    private var action: Int? = null
    private lateinit var listener: ShortcutDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener fails here, at attach time, with an explicit message rather
        // than later on OK.
        listener = context as? ShortcutDialogListener ?: throw ClassCastException("Caller must implement Listener")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogShortcutEditBinding.inflate(inflater)
        action = arguments?.getInt(ACTION_KEY)
        val actionLabel = action?.let { mShortcutsHelper.getActionLabel(it) }
        keyCode = arguments?.getInt(SHORTCUT_KEY)
        // getKeyStrokeName may yield null. In that case the keystroke line keeps its layout text,
        // as the check below shows.
        val keystrokeLabel = keyCode?.let { mShortcutsHelper.getKeyStrokeName(it) }
        binding.tvAction.text = getString(R.string.action_prompt, actionLabel)
        if (keystrokeLabel != null) {
            updateKeystrokeDisplay(keystrokeLabel)
        }
        binding.btnOk.setOnClickListener {
            // Both fields are asserted non-null because newInstance always puts both keys into the
            // arguments.
            listener.onShortcutDialogOK(action!!, keyCode!!)
            dismiss()
        }
        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnRemove.setOnClickListener {
            // Remove does not notify the listener. It only sets NONE_VALUE, which OK will then
            // report.
            keyCode = ShortcutsHelper.NONE_VALUE
            updateKeystrokeDisplay(ShortcutsHelper.NONE_LABEL)
            binding.tvStatus.visibility = View.INVISIBLE
        }
        dialog?.setOnKeyListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount <= 0) {
                val newKeyCode = event.keyCode
                // Reserved keys are reported but left to the dialog's default handling
                if (mShortcutsHelper.isReserved(newKeyCode)) {
                    val keystrokeName = mShortcutsHelper.getKeyStrokeName(newKeyCode)
                    val errorMessage = getString(R.string.reserved_keystroke, keystrokeName)
                    displayStatus(errorMessage)
                    return@setOnKeyListener false
                }
                if (stateManager.isShortcutAssigned(newKeyCode)) {
                    // RUN_CUE is the same default action newInstance stores when none is given.
                    val errorMessage = getString(R.string.keystroke_assigned, mShortcutsHelper.getActionLabel(ShortcutsHelper.RUN_CUE))
                    displayStatus(errorMessage)
                    return@setOnKeyListener true
                }
                // Pressing the key that is already chosen skips this conflict check, so it can be
                // confirmed again. For example, with keyCode 29, pressing the key with code 29
                // passes even though it is assigned.
                if (keyCode != newKeyCode && mShortcutsHelper.isKeyAssigned(newKeyCode)) {
                    val actionName = mShortcutsHelper.getActionAsString(newKeyCode)
                    val errorMessage = getString(R.string.keystroke_assigned, actionName)
                    displayStatus(errorMessage)
                    return@setOnKeyListener true
                }
                // An accepted key clears any earlier error before the new keystroke is shown.
                // Returning true consumes the event, so the dialog does not react to it.
                binding.tvStatus.visibility = View.INVISIBLE
                keyCode = event.keyCode
                val keystrokeName = mShortcutsHelper.getKeyStrokeName(keyCode!!)
                updateKeystrokeDisplay(keystrokeName!!)
                return@setOnKeyListener true
            }
            false
        }
        return binding.root
    }

    private fun displayStatus(errorPrompt: String) {
        binding.tvStatus.text = errorPrompt
        binding.tvStatus.visibility = View.VISIBLE
    }

    /**
     * The name is wrapped in the keystroke_prompt format string. Both the initial label and every
     * accepted key go through this method.
     */
    private fun updateKeystrokeDisplay(keystrokeName: String) {
        binding.tvKeystroke.text = getString(R.string.keystroke_prompt, keystrokeName)
    }

    companion object {
        @JvmStatic
        fun newInstance(action: Int?, keystroke: Int?): ShortcutDialog {
            val fragment = ShortcutDialog()
            val args = Bundle()
            // Null inputs become RUN_CUE and NONE_VALUE so the reads in onCreateView always find a value.
            args.putInt(ACTION_KEY, action ?: ShortcutsHelper.RUN_CUE)
            args.putInt(SHORTCUT_KEY, keystroke ?: ShortcutsHelper.NONE_VALUE)
            fragment.arguments = args
            return fragment
        }
    }
}
