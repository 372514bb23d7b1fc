package org.valbero.audiocues.ui.showlist

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.exceptions.FileSystemException
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.ShowValidator

/*
 * The ShowListViewModel handles the business logic of the show list
 */
class ShowListViewModel (app: Application) : AndroidViewModel(app) {
    private val dataSource: QzDataSource = QzDataSource(app).apply { open() }
    private val fileHelper: FileHelper = FileHelper(app)
    val statusMessage = MutableLiveData<String>()
    val showDeleted = MutableLiveData<Show>()
    val allShows = MutableLiveData<List<Show>>()
    private val preferencesHelper: PreferencesHelper = PreferencesHelper.getInstance(app)
    /**
     * Must be set before calling rename, delete or duplicate, or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var pendingShow: Show

    fun renamePendingShow(context: Context, newTitle: String) {
        // Validate the new title
        try {
            ShowValidator.validateShowTitle(context, newTitle)
        } catch (e: RuntimeException) {
            statusMessage.postValue(e.message)
            return
        }

        // Attempt to rename the show folder on the device's storage
        try {
            // The folder is renamed before the database so that the stored title changes only if
            // the directory change worked.
            if (fileHelper.renameShowDirectory(pendingShow.showTitle, newTitle)) {
                // Folder rename succeeded, so update show's title in database
                pendingShow.showTitle = newTitle
                updateShow(pendingShow)

                // If renaming the current show then update title in settings as well
                if (pendingShow.showId == preferencesHelper.currentShowId) {
                    preferencesHelper.setCurrentShowTitle(newTitle)
                }

                // Send success message to UI
                statusMessage.postValue(context.getString(R.string.show_renamed_message))
            } else {
                // Send failure message to UI
                statusMessage.postValue(context.getString(R.string.rename_show_failure_message))
            }
        } catch (e: Exception) {
            statusMessage.postValue("There was a problem renaming the show: "+e.message)
            return
        }
    }

    private fun updateShow(show: Show) {
        viewModelScope.launch(Dispatchers.IO) {
            dataSource.updateShow(show)
            getAllShows()
        }
    }

    fun deletePendingShow() {
        viewModelScope.launch(Dispatchers.IO) {
            // Delete all cues associated with the show
            dataSource.deleteCuesByShowId(pendingShow.showId)

            // Delete the show
            dataSource.deleteShow(pendingShow)

            // Delete the folder and files from the device's storage
            val showDirectory = File(fileHelper.getShowStorageDir(pendingShow.showTitle))
            if (showDirectory.exists()) {
                // File.delete() removes a directory only when it is empty, so its files go first.
                // listFiles() can return null, which skips this step.
                showDirectory.listFiles()?.forEach { it.delete() }
                showDirectory.delete()
            }

            // Notify the UI to clean up
            showDeleted.postValue(pendingShow)
            getAllShows()
        }
    }

    fun duplicatePendingShow(context: Context, showTitle: String) {
        try {
            ShowValidator.validateShowTitle(context, showTitle)
        } catch (vte: RuntimeException) {
            statusMessage.postValue(vte.message)
            return
        }

        val newShow = pendingShow.clone()
        newShow.showTitle = showTitle

        // Create the show
        dataSource.createShow(newShow)

        // Refresh the show list
        getAllShows()

        // Duplicate all the cues for this show.
        val existingCues = dataSource.getAllCues(pendingShow.showId)
        val newCues: MutableList<Cue> = ArrayList()
        val cueMap: MutableMap<String?, String?> = LinkedHashMap()
        for (cue in existingCues) {
            val newCue = cue.clone()
            newCue.cueNumber = cue.cueNumber
            newCue.cueIndex = cue.cueIndex
            newCue.showId = newShow.showId

            // Map each original cue id to its copy's id
            cueMap.put(cue.cueId, newCue.cueId)
            newCues.add(newCue)
        }

        // Point targets that reference other cues at their copies.
        for (newCue in newCues) {
            // Only these cue types hold another cue's id as target. The "[FADE_ALL]" marker is not
            // a cue id, so it is copied unchanged.
            if (listOf(Cue.CUE_TYPE_FADE, Cue.CUE_TYPE_STOP, Cue.CUE_TYPE_PAUSE_PLAY, Cue.CUE_TYPE_GO_TO).contains(newCue.type) && newCue.target != Cue.FADE_ALL) {
                // A target with no entry in the map becomes empty, so a copied cue never points at
                // a cue in the original show.
                newCue.target = cueMap[newCue.target] ?: ""
            }
        }

        // Save the cues to the database
        for (newCue in newCues) {
            dataSource.createCue(newCue)
        }

        // Create the directory for duplicated show files
        viewModelScope.launch(Dispatchers.IO) {
            // The cues are already saved by this point, so a failed copy leaves the new show with
            // some audio files missing.
            try {
                fileHelper.requireAppStorageDirectory(newShow.showTitle)
                // Copy all audio files from the old directory into the new one
                for (cue in existingCues) {
                    // Only AUDIO cues have files on disk. Their target is passed as the file to
                    // copy.
                    if (cue.type == Cue.CUE_TYPE_AUDIO) {
                        val fileHelper = FileHelper(context)
                        fileHelper.copyAudioFile(
                            cue.target,
                            pendingShow.showTitle,
                            newShow.showTitle
                        )
                    }
                }
                statusMessage.postValue(context.getString(R.string.show_duplicated))
            } catch (e: FileSystemException) {
                e.printStackTrace()
                statusMessage.postValue(context.getString(R.string.problem_copying_files))
            }
        }
    }

    fun getAllShows() {
        viewModelScope.launch(Dispatchers.IO) {
            allShows.postValue(dataSource.getAllShows())
        }
    }

    /**
     * Each read queries the data source on the calling thread.
     */
    val showCount: Long
        get() = dataSource.getShowCount()

    override fun onCleared() {
        super.onCleared()
        // Closes the data source that was opened when this view model was built.
        dataSource.close()
    }
}
