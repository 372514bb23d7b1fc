/*
 * Restores a show from a file picked through the Storage Access Framework: either a text file
 * holding the show as JSON, or a zip holding that JSON plus audio files. processSAFCursor records
 * the file's display name and picks a loader by its extension. Each loader runs on the IO
 * dispatcher, parses the JSON into a Show with Gson and posts it to show, using
 * backgroundProcessing for progress and errorMessage for failures. The UI then calls
 * restoreShowDesign or restoreCompleteShow, which write the show and its cues to the database. The
 * zip path also unpacks the audio into the show's storage directory, from the copy that its loader
 * left in the cache.
 */
package org.valbero.audiocues.ui.backup

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipException
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.exceptions.FileSystemException
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.FileHelper

class RestoreShowViewModel(app: Application) : AndroidViewModel(app) {
    private val fileHelper = FileHelper(app.applicationContext)
    private val contentResolver = app.contentResolver
    private val dataSource = QzDataSource(app)
    private val cacheDir = app.cacheDir

    val backupFileName = MutableLiveData<String>()
    val show = MutableLiveData<Show>()
    /**
     * Set to true by the zip loader and to false by the text loader, from inside their IO
     * coroutines.
     */
    var isFullBackup = false

    // Used for backups with audio files
    private lateinit var cachedZipFile: File

    /**
     * Human-readable label for the kind of backup being loaded.
     */
    val restoreType = MutableLiveData<String>()

    val errorMessage = MutableLiveData<String>()
    val restoreComplete = MutableLiveData<Boolean>()
    val backgroundProcessing = MutableLiveData<Boolean>()
    val restoreStatus = MutableLiveData<String>()

    /**
     * Must be assigned before processSAFCursor runs, because both loaders open this URI.
     */
    lateinit var fileUri: Uri

    /**
     * Uses postValue, so it can be called from the IO coroutines below.
     */
    private fun displayErrorMessage(stringResource: Int) {
        errorMessage.postValue(getApplication<Application>().applicationContext.getString(stringResource))
    }

    private fun displayCompleteShowInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            backgroundProcessing.postValue(true)
            isFullBackup = true
            restoreType.postValue("Show design with audio files")
            try {
                // processSAFCursor sets backupFileName synchronously before this coroutine starts,
                // so the name is present when the zip path runs.
                backupFileName.value?.let {
                    contentResolver.openInputStream(fileUri).use { input ->
                        // Only the name's last part is used, so the copy stays inside the cache.
                        cachedZipFile = File(cacheDir, File(it).name)
                        backgroundProcessing.postValue(true)
                        // If the resolver returns no stream, this leaves an empty cache file, so
                        // ZipFile fails below and the catch reports a read error.
                        cachedZipFile.outputStream().use { cache ->
                            input?.copyTo(cache)
                        }
                    }
                    ZipFile(cachedZipFile).use { zip ->
                        // Open the BACKUP_FILE_NAME entry
                        val backupEntry = zip.getEntry(BACKUP_FILE_NAME) ?: run {
                            backgroundProcessing.postValue(false)
                            // This throw is caught below, so a zip without the backup entry is
                            // reported as error_reading_backup_file.
                            throw Exception("Couldn't find backup file in this zip file")
                        }
                        zip.getInputStream(backupEntry).use { input ->
                            File(cacheDir, BACKUP_FILE_NAME).outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                    }

                    // The zip copy stays in the cache after this, because restoreCompleteShow
                    // reopens it to unpack the audio.
                    val jsonData = File(cacheDir, BACKUP_FILE_NAME).readText()
                    val gson = Gson()
                    // An empty backup entry reads as no show, which is reported like a broken one.
                    val restoredShow = gson.fromJson(jsonData, Show::class.java)!!
                    show.postValue(restoredShow)
                }
                backgroundProcessing.postValue(false)
            }
            catch (e: Exception) {
                backgroundProcessing.postValue(false)
                displayErrorMessage(R.string.error_reading_backup_file)
            }
        }
    }

    private fun displayShowDesignInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            backgroundProcessing.postValue(true)
            restoreType.postValue("Show design without files")
            isFullBackup = false
            try {
                // Text backups are parsed straight from the URI, with no copy in the cache. A null
                // stream gives null text, which Gson returns as null, and the !! turns that into
                // the read error.
                val backupFile = contentResolver.openInputStream(fileUri)
                val jsonData = backupFile?.bufferedReader().use{ it?.readText() }
                val gson = Gson()
                // An empty file reads as no show, which is reported like a broken one.
                show.postValue(gson.fromJson(jsonData, Show::class.java)!!)
            }
            catch (e: Exception) {
                displayErrorMessage(R.string.error_reading_backup_file)
            }
            // Runs after both the success and the failure branch, so the progress flag is always
            // cleared.
            backgroundProcessing.postValue(false)
        }
    }

    /**
     * A backup replaces any show with the same title. For example, restoring "Act 1" over an
     * existing "Act 1" deletes that show, then its cues by the existing show's id, then inserts
     * the backup's show and each of its cues.
     */
    private fun restoreFromJsonToDatabase(newShow: Show) {
        // Delete any existing shows with same name
        val existingShow = dataSource.getShowByTitle(newShow.showTitle)
        existingShow?.let {
            dataSource.deleteShowByTitle(it.showTitle)
            dataSource.deleteCuesByShowId(it.showId)
        }

        dataSource.createShow(newShow)
        for (cue in newShow.cueList) {
            dataSource.createCue(cue)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the database source when the ViewModel is discarded.
        dataSource.close()
    }

    /**
     * Reads only the first row. An empty cursor or a null display name leaves all state unchanged.
     */
    fun processSAFCursor(cursor: Cursor) {
        if (cursor.moveToFirst()) {
            // Note it's called "Display Name". This is
            // provided by the Storage Access Framework
            val displayName = cursor.getString(
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            )
            if (displayName != null) {
                backupFileName.value = displayName
                // The extension match is case-sensitive. "show.txt" loads a design-only backup,
                // while "show.ZIP" falls through to the unknown-format message, which is set with
                // .value and so needs the main thread.
                if (File(displayName).extension == "txt") {
                    displayShowDesignInfo()
                }
                else if (File(displayName).extension == "zip") {
                    displayCompleteShowInfo()
                }
                else {
                    errorMessage.value = "Unknown restore file format"
                }
            }
        }
    }

    fun restoreCompleteShow() {
        viewModelScope.launch(Dispatchers.IO) {
            show.value?.let {
                restoreStatus.postValue("Restoring from show backup file")
                // The database write happens before any file is unpacked, so the show and cues are
                // already stored when the extraction below starts.
                restoreFromJsonToDatabase(it)
                try {
                    // The directory is looked up by show title; a FileSystemException here is
                    // reported as a storage directory error.
                    val filesDir = fileHelper.requireAppStorageDirectory(it.showTitle)
                    ZipFile(cachedZipFile).use { zip ->
                        zip.entries().asSequence().forEach {
                            // The JSON entry is skipped because its contents are already in show.
                            if (it.name != BACKUP_FILE_NAME) {
                                restoreStatus.postValue("Restoring file ${it.name}")
                                // Each entry name is resolved under the show directory. For
                                // example, "cue1.mp3" becomes filesDir/cue1.mp3, while "../x.mp3"
                                // resolves outside it and fails the check below.
                                val outputFile = File(filesDir, it.name)
                                // Skip entries whose names would lead outside the show's directory
                                if (outputFile.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) {
                                    zip.getInputStream(it).use { input ->
                                        outputFile.outputStream().use { output ->
                                            input.copyTo(output)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Posted only when every entry was handled without throwing one of the caught
                    // exceptions.
                    restoreComplete.postValue(true)
                }
                catch (e: FileSystemException) {
                    displayErrorMessage(R.string.storage_directory_error)
                }
                catch (e: FileNotFoundException) {
                    displayErrorMessage(R.string.restore_file_not_found)
                }
                catch (e: ZipException) {
                    displayErrorMessage(R.string.error_reading_backup_file)
                }
            }
        }
    }

    fun restoreShowDesign() {
        viewModelScope.launch(Dispatchers.IO) {
            show.value?.let {
                restoreStatus.postValue("Restoring from show backup file")
                restoreFromJsonToDatabase(it)
            }
            // Posted whether or not a show had been loaded.
            restoreComplete.postValue(true)
        }
    }
}
