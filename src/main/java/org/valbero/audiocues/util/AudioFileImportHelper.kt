package org.valbero.audiocues.util

import android.content.Context
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.util.Locale
import org.valbero.audiocues.model.AudioImportInfo

class AudioFileImportHelper {
    companion object {

        // check that the file is valid (either:
        // 1) has a proper audio extension OR
        // 2) has no extension, but does have a proper mime type
        // and return the file size and name, or null if the file isn't valid
        @JvmStatic
        fun getAudioFileInfo(context: Context, uri: Uri): AudioImportInfo? {
            var fileName: String?
            try {
                val cursor = context.applicationContext.contentResolver.query(
                        uri, null, null, null, null) ?: return null
                cursor.use {
                    // Only the first row is read; on an empty cursor the getString below throws
                    // CursorIndexOutOfBoundsException, which returns null.
                    cursor.moveToNext()
                    // Note it's called "Display Name". This is provided by the content resolver
                    fileName = try {
                        val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        cursor.getString(displayNameIndex)
                    } catch (e: CursorIndexOutOfBoundsException) {
                        return null
                    }
                    // If the file name is null, we don't know what to do.
                    if (fileName == null) {
                        return null
                    }

                    val fileSize: Int = cursor.getInt(cursor.getColumnIndex(OpenableColumns.SIZE))

                    var fileExtension = File(fileName).extension
                    // if we don't have a file extension, try to get it from the mime type
                    if (fileExtension.isBlank()) {
                        val mimeTypeColumn = cursor.getColumnIndex("mime_type")
                        if (mimeTypeColumn >= 0) {
                            val mimeType = cursor.getString(mimeTypeColumn) ?: return null
                            // Takes the text after the slash, so "audio/wav" gives "wav" and a
                            // name "clip" becomes "clip.wav"; with no slash the whole mime type is
                            // used.
                            fileExtension = mimeType.substring(mimeType.indexOf("/") + 1)
                            fileName = "$fileName.$fileExtension"
                        } else {
                            return null
                        }
                    }
                    // short-circuit if the file extension doesn't appear to be an audio file we can handle
                    if (!FileHelper.fileExtensions.contains(fileExtension.lowercase(Locale.ROOT))) {
                        return null
                    }

                    return AudioImportInfo(uri, fileName, fileSize)
                }
            } catch (ex: SecurityException) {
                return null
            } catch (iex: IllegalArgumentException) {
                return null
            }
        }
    }
}
