/*
 * Lets the user choose a show other than the current one and reports the choice to the hosting
 * activity. newInstance stores the current show id. onCreateDialog loads every show from the
 * database, drops the current one and lists the remaining titles in the same order, so a clicked
 * index picks the Show straight from showList. With nothing left to choose it shows a message
 * instead, and the listener is not called.
 */
package org.valbero.audiocues.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Show

private const val SHOW_ID_KEY = "show_id_key"

class ShowPickerDialog : DialogFragment() {

    interface ShowPickerDialogListener {
        fun onShowSelect(show: Show, tag: String?)
    }

    private lateinit var listener: ShowPickerDialogListener
    private lateinit var showList: MutableList<Show>

    companion object{
        @JvmStatic fun newInstance(currentShowId: String): ShowPickerDialog {
            val dialog =
                ShowPickerDialog()
            val args = Bundle()
            args.putString(SHOW_ID_KEY, currentShowId)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = try {
            context as ShowPickerDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Caller must implement Listener")

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // get the current show id
        val showId = arguments?.getString(SHOW_ID_KEY, "") ?: ""

        // get all shows from the database
        val dataSource = QzDataSource(context)
        // The data source is open only for the single allShows read and is closed straight after
        // it.
        dataSource.open()
        showList = dataSource.allShows
        dataSource.close()

        // Remove the current show from the list
        for (show in showList) {
            // Only the first show with a matching id is removed, and the break ends iteration
            // right after the list changes, so the loop never advances over the modified list; if
            // nothing matches, every show stays.
            if (show.showId == showId) {
                showList.remove(show)
                break
            }
        }

        val optionCount = showList.size
        // options and showList share indices: with shows A, B and C where B is current, options
        // holds the titles of A and C, and which = 1 selects C.
        val options = arrayOfNulls<String>(optionCount)

        // pull show.titles for labels
        for((index, show ) in showList.withIndex()) {
            options[index] = show.showTitle
        }

        // provide a dialog with a list of shows or a message indicating there are no shows to select
        val builder = AlertDialog.Builder(activity)

        if (optionCount != 0)
            return builder.setTitle(R.string.select_a_show).setItems(options,
                { _, which ->
                    listener.onShowSelect(showList[which], this@ShowPickerDialog.tag)
                    dismiss()
                }).create()
        else {
            // The OK button has no handler; it only closes the dialog.
            return builder
                .setTitle(R.string.nothing_to_choose)
                .setMessage(R.string.no_shows_to_select)
                .setPositiveButton(android.R.string.ok, null)
                .create()
        }
    }
}
