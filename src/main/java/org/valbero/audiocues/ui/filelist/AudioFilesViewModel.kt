package org.valbero.audiocues.ui.filelist

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.exceptions.FileSystemException
import org.valbero.audiocues.model.AudioFile
import org.valbero.audiocues.util.FileHelper

class AudioFilesViewModel(app: Application) : AndroidViewModel(app) {

    private val dataSource: QzDataSource = QzDataSource(app)
    internal val fileHelper = FileHelper(app)
    val fileList = MutableLiveData<MutableList<AudioFile>>()
    val errorCondition = MutableLiveData<Exception>()

    /**
     * Opened for the ViewModel's lifetime and closed in onCleared.
     */
    init { dataSource.open() }

    /** Delete audio file. Toast works on the UI thread and not in the context
     * of a coroutine so we need to make sure we get back to the UI thread.
     */
    fun deleteAudioFile(fileName: String, showTitle: String) {

        // File work runs on Dispatchers.IO, and a failure is shown as a toast, which has to be
        // made on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Delete the file
                fileHelper.deleteAudioFile(fileName, showTitle)
                // Post update to LiveData to refresh the UI list
                getAudioFiles(showTitle)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(getApplication(), e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun deleteSelectedFiles(files: List<AudioFile>, showTitle: String) {

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Delete the files
                for (file in files) {
                    // Only files flagged as selected are deleted; if one deletion throws, the
                    // later files are skipped and the list is not reloaded.
                    if (file.selected) {
                        fileHelper.deleteAudioFile(file.fileName, showTitle)
                    }
                }
                // Post update to LiveData to refresh the UI list
                getAudioFiles(showTitle)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(getApplication(), e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Get/reload the list of audio files.
     * Data changes are posted to the LiveData class, where they can be observed.
     */
    fun getAudioFiles(showTitle: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val files = fileHelper.getAudioFilesList(showTitle)
                val audioFilesList = mutableListOf<AudioFile>()
                // Convert the list of fileName strings from the file system into a list of AudioFile objects
                for (file in files) {
                    // Every reloaded file starts unselected, so a refresh drops any earlier
                    // selection.
                    audioFilesList.add(AudioFile(file, false))
                }
                // Post update to LiveData to refresh the UI list
                fileList.postValue(audioFilesList)
            }
            catch (e: FileSystemException) {
                // Only FileSystemException is posted here; postValue is used because this runs off
                // the main thread.
                errorCondition.postValue(e)
            }
        }
    }

    fun getCueCount(showId: String): Int {
        return dataSource.getCueCount(showId).toInt()
    }

    override fun onCleared() {
        super.onCleared()
        dataSource.close()
    }

    /**
     * This renames only the file on disk; the stored name is changed by the separate
     * updateAudioFileName call, and neither calls the other.
     */
    fun renameAudioFile(oldName: String, newName: String, showTitle: String): Boolean =
        fileHelper.renameAudioFile(oldName, newName, showTitle)

    fun updateAudioFileName(oldName: String, newName: String, showId: String) =
        dataSource.updateAudioFileName(oldName, newName, showId)

    fun validateAudioFileName(fileName: String) {
        fileHelper.validateAudioFileName(fileName)
    }

}
