/*
 * Edits one Flic button's name and its click and hold FlicActions, and shows the button address.
 * The values arrive through the arguments Bundle and are read in onCreateView. Both spinners are
 * filled from FlicAction.values(), so a spinner position equals the action's ordinal. OK passes
 * the index and address back unchanged, together with the edited name and chosen actions, to the
 * host that implements FlicDialogListener.
 */
package org.valbero.audiocues.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.databinding.DialogFlicBinding
import org.valbero.audiocues.model.FlicAction
import org.valbero.audiocues.util.ACTION_CLICK_GO
import org.valbero.audiocues.util.ACTION_STOP_ALL

private const val BUTTON_INDEX_KEY = "button_index_key"

/**
 * Not private, so code elsewhere in the package can use the same key.
 */
const val BUTTON_ADDRESS_KEY = "button_address_key"

private const val BUTTON_NAME_KEY = "button_name_key"

private const val CLICK_ACTION_KEY = "click_action_key"

private const val HOLD_ACTION_KEY = "hold_action_key"

class FlicDialog : DialogFragment() {
    /**
     * Copied from the arguments in onCreateView and returned as-is in onFlicDialogOK.
     */
    private var buttonIndex = 0
    private var buttonAddress: String? = null
    private var buttonName: String? = null
    private var clickAction: String? = null
    private var holdAction: String? = null
    private lateinit var binding: DialogFlicBinding
    private lateinit var listener: FlicDialogListener

    interface FlicDialogListener {
        fun onFlicDialogOK(
            buttonIndex: Int, buttonAddress: String, buttonName: String,
            clickAction: FlicAction, holdAction: FlicAction
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The hosting activity must implement FlicDialogListener, or attaching throws
        // ClassCastException.
        listener = context as? FlicDialogListener
            ?: throw ClassCastException("Caller must implement Listener")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = DialogFlicBinding.inflate(inflater)

        // getInt gives 0 when the key is absent.
        buttonIndex = this.arguments?.getInt(BUTTON_INDEX_KEY) ?: 0
        buttonAddress = this.arguments?.getString(BUTTON_ADDRESS_KEY)
        buttonName = this.arguments?.getString(BUTTON_NAME_KEY)
        clickAction = this.arguments?.getString(CLICK_ACTION_KEY)
        holdAction = this.arguments?.getString(HOLD_ACTION_KEY)

        binding.buttonAddressText.setText(buttonAddress)

        // Initialize click action spinner
        binding.clickActionSpinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            FlicAction.values()
        )

        binding.buttonNameText.setText(buttonName)

        // Display click action
        binding.clickActionSpinner.setSelection(FlicAction.getOrdinalByString(clickAction))

        // Initialize hold action spinner
        binding.holdActionSpinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1, FlicAction.values()
        )

        // Display hold action
        binding.holdActionSpinner.setSelection(FlicAction.getOrdinalByString(holdAction))

        binding.btnOk.setOnClickListener {
            // The adapter holds FlicAction objects rather than strings, so the selected item casts
            // straight to the enum.
            val selectedClickAction = binding.clickActionSpinner.selectedItem as FlicAction
            val selectedHoldAction = binding.holdActionSpinner.selectedItem as FlicAction
            // Whatever is typed is passed on, including an empty name.
            val name = binding.buttonNameText.text.toString()
            // With no address argument the listener is not called, but the dialog still closes.
            buttonAddress?.let {
                listener.onFlicDialogOK(
                    buttonIndex, it, name,
                    selectedClickAction, selectedHoldAction
                )
            }

            dismiss()
        }

        binding.btnCancel.setOnClickListener { dismiss() }

        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(
            buttonIndex: Int, buttonAddress: String, buttonName: String,
            clickAction: String?, holdAction: String?
        ): FlicDialog {
            val dialog = FlicDialog()

            val args = Bundle().apply {
                putInt(BUTTON_INDEX_KEY, buttonIndex)
                putString(BUTTON_ADDRESS_KEY, buttonAddress)
                putString(BUTTON_NAME_KEY, buttonName)
                // Null actions fall back to ACTION_CLICK_GO for click and ACTION_STOP_ALL for
                // hold, so the spinners always get a string to look up.
                putString(CLICK_ACTION_KEY, clickAction ?: ACTION_CLICK_GO)
                putString(HOLD_ACTION_KEY, holdAction ?: ACTION_STOP_ALL)
            }
            dialog.arguments = args

            return dialog
        }
    }
}
