/*
 * Backs up one show to a document URI the caller picked, either as a bare JSON export of the show
 * and its cues or as a zip holding that JSON plus each file in the show's folder. Setting
 * showTitle first fills showFiles, and both backup paths look the show up by that title. Progress
 * text, a busy flag and a success flag are posted as LiveData for the UI to observe. The zip path
 * runs on the IO dispatcher and builds temporary files, which it deletes before reporting the
 * result.
 */
package org.valbero.audiocues.ui.backup

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.util.BackupHelper
import org.valbero.audiocues.util.FileHelper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

const val BACKUP_FILE_NAME = "AudioCuesBackup.txt"

class BackupShowViewModel(app: Application) : AndroidViewModel(app) {
    private val fileHelper = FileHelper(app.applicationContext)
    lateinit var showFiles: Array<File>
    private val contentResolver = app.contentResolver
    private val dataSource = QzDataSource(app)
    var backupFileName = MutableLiveData<String>()
    val backupComplete: MutableLiveData<Boolean> = MutableLiveData()
    val backgroundProcessing: MutableLiveData<Boolean> = MutableLiveData()
    val backupInstructions: MutableLiveData<String> = MutableLiveData()
    // Kept here, since a value posted from the IO thread is not yet readable from the LiveData.
    private val newInstructions = StringBuilder()

    /**
     * Each call posts the whole accumulated log, so after messages A and B the UI sees "A\nB\n"
     * rather than only the latest line.
     */
    private fun appendToBackupInstructions(msg: String) {
        newInstructions.append(msg).append("\n")

        backupInstructions.postValue(newInstructions.toString())
    }

    fun setBackupFileName(fileName: String) { backupFileName.value = fileName }

    /**
     * Must be set before either backup runs, since the setter is what initialises the lateinit
     * showFiles. A missing or unreadable show folder gives an empty array, so the zip then holds
     * only the JSON entry.
     */
    var showTitle = ""
        set(value) {
            field = value
            val showDir = File(fileHelper.appStorageRoot, value)
            showFiles = showDir.listFiles() ?: arrayOf()
        }

    /**
     * Looks the show up by the current title and serialises it together with all of its cues
     * through BackupHelper.
     */
    private fun getJsonBackupString(): String {
        val show = dataSource.getShowByTitle(showTitle)
        val allCues = dataSource.getAllCues(show.showId)
        return BackupHelper.getJson(show, allCues)
    }

    private fun writeZipFileToStorage(backupFile: File, toUri: Uri) {
        appendToBackupInstructions("Writing backup file to storage")
        // Failures are thrown to the caller, which reports them instead of completion.
        FileInputStream(backupFile).use { input ->
            contentResolver.openFileDescriptor(toUri, "w")?.use { pfd ->
                FileOutputStream(pfd.fileDescriptor).use {
                    input.copyTo(it)
                }
            }
        }
    }

    private fun writeFilesToZip(backupFile: File, files: Array<File>): File {
        // Created in the default temporary directory; the caller deletes it after copying it out.
        val zipFile = File.createTempFile("backup", ".zip")
        // The JSON entry is always written first, then each show file under its bare name. A file
        // that can't be read, such as a subfolder, fails the backup and the zip is deleted.
        try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use {zip ->
                // add the json backup file
                FileInputStream(backupFile).use { backupInput ->
                    zip.putNextEntry(ZipEntry(BACKUP_FILE_NAME))
                    BufferedInputStream(backupInput).copyTo(zip)
                }
                // add the show's files
                for (file in files) {
                    appendToBackupInstructions("Backing up ${file.name}")
                    FileInputStream(file).use { input ->
                        zip.putNextEntry(ZipEntry(file.name))
                        BufferedInputStream(input).copyTo(zip)
                    }
                }
            }
        } catch (e: Exception) {
            zipFile.delete()
            throw e
        }
        return zipFile
    }

    fun backupShowDesign(targetUri: Uri) {
        // Posts straight to the LiveData without touching newInstructions, so this replaces any
        // accumulated log text instead of appending to it.
        backupInstructions.postValue("Creating backup file")
        try {
            // Runs on the caller's thread, unlike backupShowWithFiles, and writes the JSON text
            // itself with no zip or temporary file.
            val backupData = getJsonBackupString()
            contentResolver.openFileDescriptor(targetUri, "w").use { pfd ->
                FileOutputStream(pfd?.fileDescriptor).use {
                    it.write(backupData.toByteArray())
                }
            }
            backupComplete.postValue(true)
        } catch (e: Exception) {
            e.printStackTrace()
            backupComplete.postValue(false)
        }
    }

    fun backupShowWithFiles(targetUri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            // The busy flag stays true until the very end, after the cleanup and the result post.
            backgroundProcessing.postValue(true)
            // Reads the name that was set through setBackupFileName.
            appendToBackupInstructions("Backing up to ${backupFileName.value}")
            var jsonBackupFile: File? = null
            var zipFile: File? = null
            // A failed step is reported as an incomplete backup, after the temporary files go.
            val complete = try {
                val backupData = getJsonBackupString()
                // The JSON goes through a temporary file so writeFilesToZip can stream it into the
                // archive like any other file.
                jsonBackupFile = File.createTempFile("backup", ".txt").apply { appendText(backupData) }
                zipFile = writeFilesToZip(jsonBackupFile, showFiles)
                writeZipFileToStorage(zipFile, targetUri)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // Both temporary files are nullable, so cleanup works whichever step failed, and a
            // file that was never created is simply skipped.
            zipFile?.delete()
            appendToBackupInstructions("Cleaning up")
            jsonBackupFile?.delete()
            backupComplete.postValue(complete)
            backgroundProcessing.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the data source once the view model is no longer in use.
        dataSource.close()
    }
}
