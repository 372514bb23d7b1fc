/*
 * Provides static dialog and browser helpers used from MainActivity. Release notes are read from a
 * raw resource into a dialog, and the user guide opens through an external viewing app.
 */
package org.valbero.audiocues.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import org.valbero.audiocues.R
import org.valbero.audiocues.dialogs.QzAlertDialog
import org.valbero.audiocues.util.UIHelper

class MainHelper {
    companion object {
        fun displayReleaseNotes(activity: AppCompatActivity, newVersion: String? = null) {
            val releaseNotes: String = try {
                // The whole raw file is read into a byte array sized by available() and decoded as
                // UTF-8; use closes the stream.
                activity.resources.openRawResource(R.raw.release_notes).use { inputStream ->
                    val bytes = ByteArray(inputStream.available())
                    inputStream.read(bytes)
                    String(bytes, Charsets.UTF_8)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // On a read failure the dialog shows an error string instead of the notes.
                activity.getString(R.string.error_reading_release_notes)
            }
            // A non-null newVersion selects the new-version heading; null selects the plain
            // release-notes heading.
            val title = "${activity.getString(R.string.app_name)} - ${
                if (newVersion == null) activity.getString(R.string.release_notes)
                else activity.getString(R.string.new_version)
            }"
            val releaseNotesDialog = QzAlertDialog.newInstance(title, releaseNotes, true)
            releaseNotesDialog.show(activity.supportFragmentManager, null)
        }

        fun viewUserGuide(context: Context) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://docs.example/files/user-guide.pdf"))
                // The new-task flag is needed because this may be called with an application
                // context rather than an activity.
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(browserIntent)
            } catch (ex: Exception) {
                // Any failure, including no app able to open the link, shows a message instead of
                // throwing.
                UIHelper.displayUserMessage(context, context.getString(R.string.error_read_user_guide))
            }
        }
    }
}
