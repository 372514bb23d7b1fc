/*
 * Shows a dialog that ties one Flic button and one FlicEvent to a cue, starting from a stored
 * button address and event name passed in through the fragment arguments. Both spinners put a "Not
 * assigned" placeholder at position 0, and the OK handler reads position 0 as null. When
 * Flic2Manager knows no buttons, only the placeholders are shown and OK is disabled. On OK the
 * chosen pair is checked against CueStateManager.flicCues before the host listener gets the
 * result.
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
import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2Manager
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.DialogFlicCueEditBinding
import org.valbero.audiocues.model.FlicEvent
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.FlicHelper

private const val BUTTON_KEY = "button_key"

private const val EVENT_KEY = "action_key"

private const val NOT_ASSIGNED = "Not assigned"

/**
 * The host activity must implement FlicCueEditDialogListener, because onAttach casts the context
 * to it; the OK handler later calls that listener.
 */
class FlicCueEditDialog : DialogFragment() {
    private lateinit var binding: DialogFlicCueEditBinding
    private lateinit var listener: FlicCueEditDialogListener
    private val flic2Manager: Flic2Manager = Flic2Manager.getInstance()

    /**
     * Holds the stored address and event name of the cue being edited, so the OK handler can tell
     * that cue's own key apart from keys taken by other cues.
     */
    private var buttonAddress: String? = null
    private var eventName: String? = null

    interface FlicCueEditDialogListener {
        fun onFlicCueEditDialogOK(button: Flic2Button?, event: FlicEvent?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the listener fails here with ClassCastException instead
        // of failing later when OK is pressed.
        listener = context as? FlicCueEditDialogListener
            ?: throw ClassCastException("Caller must implement Listener")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = DialogFlicCueEditBinding.inflate(inflater)

        // Missing arguments become empty strings, which select the placeholder in both spinners.
        buttonAddress = arguments?.getString(BUTTON_KEY) ?: ""
        eventName = arguments?.getString(EVENT_KEY) ?: ""

        // Each list starts with the placeholder so that position 0 always means unassigned.
        val buttonList = mutableListOf(NOT_ASSIGNED)
        val eventList = mutableListOf(NOT_ASSIGNED)

        binding.btnCancel.setOnClickListener { dismiss() }
        // The OK listener is set before the empty-manager check so that the disabled button still
        // has a handler if it is enabled later.
        initOKButton()

        if (flic2Manager.buttons.isEmpty()) {
            initAllSpinners(buttonList, eventList)
            displayStatus(R.string.no_flic_buttons_available)
            binding.btnOk.isEnabled = false
        } else {
            initButtonSpinner(buttonList, buttonAddress ?: "")
            initEventSpinner(eventList, eventName ?: "")
        }

        return binding.root
    }

    private fun displayStatus(errorPromptId: Int) {
        binding.statusMessage.text = getString(errorPromptId)
        binding.statusMessage.visibility = View.VISIBLE
    }

    private fun initAllSpinners(
        buttonList: MutableList<String>,
        eventList: MutableList<String>,
        buttonIndex: Int = 0,
        eventIndex: Int = 0
    ) {
        // Binding is skipped if the fragment has no context.
        context?.let { ctx ->
            binding.buttonSpinner.adapter =
                ArrayAdapter(ctx, android.R.layout.simple_list_item_1, buttonList)
            binding.buttonSpinner.setSelection(buttonIndex)

            binding.eventSpinner.adapter =
                ArrayAdapter(ctx, android.R.layout.simple_list_item_1, eventList)
            binding.eventSpinner.setSelection(eventIndex)
        }
    }

    /**
     * Builds the button list from Flic2Manager and selects the entry whose bdAddr equals the
     * stored address.
     */
    private fun initButtonSpinner(buttonList: MutableList<String>, buttonAddress: String) {
        val buttonNames = mutableListOf<String>()
        var selectedLabel: String? = null
        for (button in flic2Manager.buttons) {
            // A button with an empty name is listed by its bdAddr.
            val label = if (button.name.isNotEmpty()) button.name else button.bdAddr
            buttonNames.add(label)
            if (button.bdAddr == buttonAddress) {
                selectedLabel = label
            }
        }
        // For example, buttons named "Desk" (the stored address) and "Amp" sort to ["Amp",
        // "Desk"], so "Desk" sits at 1 and the spinner selects 2. If two buttons share a label,
        // indexOf finds the first one.
        buttonNames.sort()
        // Position after sorting, shifted by one for the "Not assigned" entry
        val buttonIndex = if (selectedLabel != null) buttonNames.indexOf(selectedLabel) + 1 else 0
        buttonList.addAll(buttonNames)
        binding.buttonSpinner.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, buttonList)
        binding.buttonSpinner.setSelection(buttonIndex)
    }

    private fun initEventSpinner(eventList: MutableList<String>, eventName: String) {
        for (event in FlicEvent.values()) {
            val eventString = event.toString()
            eventList.add(eventString)
        }

        binding.eventSpinner.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, eventList)

        // Entries follow values() order after the placeholder, so ordinal + 1 is the spinner
        // position. An unknown or empty name selects the placeholder.
        binding.eventSpinner.setSelection(FlicEvent.getByName(eventName)?.let { it.ordinal + 1 } ?: 0)

    }

    private fun initOKButton() {
        binding.btnOk.setOnClickListener {
            var button: Flic2Button? = null

            // ArrayAdapter item ids are positions, so id 0 is the placeholder and leaves button
            // null.
            if (binding.buttonSpinner.selectedItemId != 0L) {
                button = FlicHelper.getButtonByLabel(binding.buttonSpinner.selectedItem as String)
            }

            var clickEvent: FlicEvent? = null
            if (binding.eventSpinner.selectedItemId != 0L) {
                clickEvent = FlicEvent.getByLabel(binding.eventSpinner.selectedItem as String)
            }

            // The key must match the format of the keys in CueStateManager.flicCues. A pair taken
            // by another cue keeps the dialog open with a message.
            if ((button != null) && (clickEvent != null)) {
                // Uses the enum name rather than the displayed label, so it matches the eventName
                // argument form.
                val key = button.bdAddr + ":" + clickEvent.name
                // Choosing the pair this cue already holds is allowed. If either side is
                // unassigned the check is skipped and null is passed on.
                if (CueStateManager.flicCues.containsKey(key) && key != "$buttonAddress:$eventName") {
                    displayStatus(R.string.flic_already_assigned)
                    return@setOnClickListener
                }
            }

            listener.onFlicCueEditDialogOK(button, clickEvent)
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(buttonAddress: String, eventName: String): FlicCueEditDialog {
            val dialog = FlicCueEditDialog()

            val args = Bundle().apply {
                putString(BUTTON_KEY, buttonAddress)
                putString(EVENT_KEY, eventName)
            }
            dialog.arguments = args

            return dialog
        }
    }
}
