/*
 * Lists the audio files available for a show, headed by an import prompt, and passes the chosen
 * row's text to the host. The show title comes from the arguments set by newInstance and is handed
 * to FileHelper to fetch the file names; a FileSystemException leaves only the prompt row. Because
 * the host receives the row text, picking the first row returns the import prompt string itself
 * rather than a file name.
 */
package org.valbero.audiocues.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.exceptions.FileSystemException
import org.valbero.audiocues.util.FileHelper

class FilePickerDialog : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(showTitle: String): FilePickerDialog {
            val fragment = FilePickerDialog()
            val args = Bundle()
            args.putString(SHOW_TITLE_KEY, showTitle)
            fragment.arguments = args
            return fragment
        }
    }

    interface FilePickerDialogListener {
        fun onFilePickerDialogSelect(fileName: String)
    }

    private lateinit var listener: FilePickerDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as FilePickerDialogListener
        } catch (e: Exception) {
            // The hosting activity does not implement the listener interface
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var audioFiles = arrayOf(getString(R.string.import_file_prompt))

        val args = arguments
        // A missing argument falls back to an empty title, which is passed on to FileHelper
        // unchanged.
        val showTitle = args?.getString(SHOW_TITLE_KEY, "") ?: ""

        var audioFilesList: List<String>
        try {
            audioFilesList = FileHelper(requireContext().applicationContext)
                    .getAudioFilesList(showTitle)
        } catch (e: FileSystemException) {
            // On failure the list is empty, so the dialog still opens with the prompt alone.
            audioFilesList = emptyList()
        }
        val dialogItems = audioFilesList.toTypedArray()
        // The prompt stays at index 0, so with files a and b the rows are prompt, a, b, and which
        // maps straight into this array.
        audioFiles = audioFiles.plus(dialogItems)

        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.select_an_audio_file)
                .setItems(audioFiles, { _, which ->
                    listener.onFilePickerDialogSelect(audioFiles[which])
                    dismiss()
                })

        // Create the AlertDialog object and return it
        return builder.create()
    }
}

/**
 * This top-level constant is visible to the companion above even though it is declared later in
 * the file.
 */
private const val SHOW_TITLE_KEY = "show_title_key"
