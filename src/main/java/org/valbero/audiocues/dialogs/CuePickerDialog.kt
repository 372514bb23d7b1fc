/*
 * Lets the user pick one audio cue of the current show, optionally preceded by an entry meaning
 * all running cues, and hands the chosen cue id to the host. The cue list is loaded from the
 * database each time the dialog is built, using the show id held in preferences. It is kept in a
 * field so the click handler can map a row back to a cue. When the extra entry is shown, row
 * positions are offset by one from the list.
 */
package org.valbero.audiocues.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.util.PreferencesHelper

private const val SHOW_ALL_KEY = "show_all_key"

class CuePickerDialog: DialogFragment() {
    private lateinit var cueList: List<Cue>
    /**
     * Stays null when the host does not implement the interface; a selection then just closes the
     * dialog.
     */
    private var listener: CuePickerDialogListener? = null
    companion object {
        @JvmStatic
        fun newInstance(showAllCues: Boolean): CuePickerDialog {
            val fragment = CuePickerDialog()
            val args = Bundle()
            args.putBoolean(SHOW_ALL_KEY, showAllCues)
            fragment.arguments = args
            return fragment
        }
    }

    interface CuePickerDialogListener {
        fun onCuePickerDialogSelect(cueId: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as CuePickerDialogListener
        } catch (e: Exception) {
            // The hosting activity does not implement the listener interface
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = this.arguments

        // With no arguments, or no stored flag, the all-cues entry is shown by default.
        val showAllCues = args == null || args.getBoolean(SHOW_ALL_KEY, true)

        val prefs = PreferencesHelper.getInstance(context)
        val showId = prefs.currentShowId

        val dataSource = QzDataSource(context)
        // The data source is opened only for this read and closed right after; cueList keeps the
        // result.
        dataSource.open()
        cueList = dataSource.getAudioCues(showId)
        dataSource.close()

        val cueTitles = ArrayList<String>()
        if (showAllCues) {
            cueTitles.add(getString(R.string.all_running_cues))
        }
        for (cue in cueList) {
            val title = cue.cueNumber + ": " + cue.title
            cueTitles.add(title)
        }
        val dialogItems = cueTitles.toTypedArray()

        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.select_an_audio_cue).setItems(dialogItems) {
            _, which ->
                val selectedCueId = if (!showAllCues) cueList[which].cueId else {
                    if (which == 0) Cue.FADE_ALL else cueList[which - 1].cueId
                }
                listener?.onCuePickerDialogSelect(selectedCueId)
                dismiss()
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }
}
