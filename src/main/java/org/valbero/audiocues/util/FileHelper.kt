/*
 * Manages audio files kept per show in subfolders of the app's external "shows" directory. Every
 * path is built through getShowStorageDir, and the methods that write, list or time files call
 * requireAppStorageDirectory first, so the folder exists before use. Files arrive by copying from
 * bundled assets or from another show's folder, and can then be listed, timed, renamed or deleted
 * by name. appStorageRoot is the only shared state, so changing it redirects every later path.
 * Failures surface variously as FileSystemException, plain Exception, a false result or a zero
 * duration.
 */
package org.valbero.audiocues.util

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import org.valbero.audiocues.exceptions.FileSystemException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

class FileHelper(context: Context) {
    /**
     * Path string of the external files "shows" directory; each show title resolves to one folder
     * beneath it.
     */
    var appStorageRoot = context.getExternalFilesDir("shows").toString()

    @Throws(FileSystemException::class)
    fun audioFileExists(fileName: String, showTitle: String): Boolean {
        // Only checks for the file and does not create the show folder.
        return File(getShowStorageDir(showTitle), fileName).exists()
    }

    fun getShowStorageDir(showTitle: String): String {
        return File(appStorageRoot, showTitle).toString()
    }

    @Throws(FileSystemException::class)
    fun copyAssetToStorage(context: Context, fileName: String, showTitle: String) {
        val storageRoot = getShowStorageDir(showTitle)
        // Creates the show folder if it is missing before the destination is opened; an existing
        // file of that name is overwritten, and read or write errors are only printed.
        requireAppStorageDirectory(showTitle)

        val destFile = File(storageRoot, fileName)

        try {
            context.assets.open(fileName).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(FileSystemException::class)
    fun copyAudioFile(
        fileName: String,
        oldShow: String,
        newShow: String
    ) {
        val oldFile = File(getShowStorageDir(oldShow), fileName)
        val newFile = File(requireAppStorageDirectory(newShow), fileName)

        // An existing copy in the new show is kept as is, so repeating the call does nothing.
        if (newFile.exists()) return

        try {
            // A missing source file also raises an IOException here and takes the catch path.
            FileInputStream(oldFile).use { input ->
                FileOutputStream(newFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            // A failed read or write is thrown to the caller as a storage problem of the new show.
            throw FileSystemException(e.message, newShow)
        }
    }

    @Throws(Exception::class)
    fun deleteAudioFile(fileName: String, showTitle: String) {
        val file = File(
            getShowStorageDir(showTitle),
            fileName
        )
        // Any false result from delete, such as for a missing file, becomes a thrown Exception.
        val deleteSuccessful = file.delete()

        if (!deleteSuccessful) {
            throw Exception("File wasn't found to delete")
        }
    }

    fun getAudioFile(fileName: String, showTitle: String): File {
        return File(getShowStorageDir(showTitle), fileName)
    }

    fun getAudioFileDuration(showTitle: String, file: String): Int {
        return try {
            // Resolving the folder may create it; any failure, including a missing file or one
            // with no readable track, yields 0 instead of an error.
            val appDir = requireAppStorageDirectory(showTitle)

            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(File(appDir, file).toString())
                // Only the first track's format is read, so a duration of 183500000 becomes 183500
                // before the Int cast.
                val format = extractor.getTrackFormat(0)
                // Duration is reported in microseconds; convert to milliseconds
                (format.getLong(MediaFormat.KEY_DURATION) / 1000).toInt()
            } finally {
                extractor.release()
            }
        } catch (e: Exception) {
            0
        }
    }

    @Throws(FileSystemException::class)
    fun getAudioFilesList(showTitle: String): List<String> {
        val dir = requireAppStorageDirectory(showTitle)
        // Filters by lowercased extension, so "Intro.MP3" is listed and "notes.txt" is not; a null
        // listing from the directory gives an empty list.
        val fileList = dir.list { _: File?, name: String ->
            val fileExtension = File(name).extension
                .lowercase(Locale.ROOT)
            fileExtensions.contains(fileExtension)
        }
            ?: return emptyList()
        // Sorting ignores case, so "b.wav" comes after "A.mp3"; the array is then copied into a
        // new mutable list.
        fileList.sortWith(String.CASE_INSENSITIVE_ORDER)
        return mutableListOf(*fileList)
    }

    fun getSampleShowJson(context: Context): String {
        return context.assets
            .open(SAMPLE_SHOW_FILE_NAME)
            .bufferedReader()
            .use { it.readText() }
    }

    fun renameAudioFile(
        fileName: String?,
        newName: String?,
        showTitle: String?
    ): Boolean {
        // Returns false for any null argument, a missing source file or a failed rename; the
        // renamed file stays in the same show folder.
        if (fileName == null || newName == null || showTitle == null) return false

        val file = File(
            getShowStorageDir(showTitle),
            fileName
        )
        return file.exists() && file.renameTo(
            File(getShowStorageDir(showTitle), newName)
        )
    }

    fun renameShowDirectory(
        oldName: String,
        newName: String
    ): Boolean {
        // Moves a whole show folder under the same root; the result is false if the old folder is
        // missing or the rename fails.
        val oldTitleDir = File(appStorageRoot, oldName)
        val newTitleDir = File(appStorageRoot, newName)
        if (oldTitleDir.exists()) {
            return oldTitleDir.renameTo(newTitleDir)
        }
        return false
    }

    @Throws(FileSystemException::class)
    fun requireAppStorageDirectory(showTitle: String): File {
        val appDir = File(getShowStorageDir(showTitle))
        val appStorageExists = appDir.exists()
        if (!appStorageExists) {
            // mkdirs also creates the root if needed; failure becomes a FileSystemException
            // carrying the user-facing report message and the show title.
            val appStorageCreated = appDir.mkdirs()
            if (!appStorageCreated) {
                throw FileSystemException(REPORT_TO_DEVELOPER_MESSAGE, showTitle)
            }
        }
        return appDir
    }

    @Throws(Exception::class)
    fun validateAudioFileName(newName: String) {
        // An empty name is rejected before the extension is looked at.
        if (TextUtils.isEmpty(newName)) {
            throw Exception("File name can't be blank")
        } else {
            // A name without a dot has an empty extension and so fails: "cue" is rejected while
            // "Cue.WAV" passes.
            val fileExtension = File(newName).extension.lowercase(
                Locale.ROOT
            )
            if (!fileExtensions.contains(fileExtension)) {
                throw Exception(FILE_EXTENSION_ERROR_MESSAGE)
            }
        }
    }

    companion object {
        private const val FILE_EXTENSION_ERROR_MESSAGE = "File name must have an acceptable extension for audio"
        private const val SAMPLE_SHOW_FILE_NAME = "Sample Show.txt"
        private const val REPORT_TO_DEVELOPER_MESSAGE = "There was a problem with the storage directory for this show. " +
                "If the issue happens again, please report it to the developer."

        /**
         * Lowercase extensions accepted both when listing a show folder and when validating a new
         * name.
         */
        val fileExtensions = listOf(
            "3gp", "aac", "aaif", "flac", "m4a", "mp3",
            "mpeg", "mp4", "mid", "ogg", "ota", "ts", "wav"
        )

        fun getFilenameFromUri(context: Context, uri: Uri): String {
            // Reads the display name from the first row of the provider's result; a null cursor,
            // no rows or a null name all give an empty string, and use closes the cursor.
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor.use {
                if (it?.moveToFirst() == true) {
                    return it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)) ?: ""
                }
            }
            return ""
        }
    }
}
