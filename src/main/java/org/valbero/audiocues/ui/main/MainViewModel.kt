/*
 * Keeps the main screen's selection, pending edits and click counters across configuration
 * changes. It passes cue and show reads and writes to one QzDataSource, which is opened when the
 * model is built and closed in onCleared.
 */
package org.valbero.audiocues.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.StringHelper

/**
 * The main screen's state and its database access, shared by MainActivity and its fragments.
 */
class MainViewModel(app: Application) : AndroidViewModel(app) {

    private val dataSource: QzDataSource = QzDataSource(app).apply { open() }
    var currentShowId: String = ""
    var currentShowTitle: String = ""
    var selectedCue: Cue? = null
    var pendingCue: Cue? = null
    var pendingShow: Show? = null
    var mJsonRestore: String? = null
    var newShowId: String? = null
    var backPressedOnce = false
    var appIconClicks = 0
    var stopAllClicks = 0
    val cueList = MutableLiveData<List<Cue>>()
    val nextCueLabel = MutableLiveData<String>()
    val pendingCueLabel = MutableLiveData<String>()

    val showCount: Long
        get() = dataSource.showCount

    /**
     * Also publishes the loaded cues to cueList; because the value is set directly, this must run
     * on the main thread.
     */
    fun getAllCues(showId: String): List<Cue> =
        dataSource.getAllCues(showId).also { cueList.value = it }

    fun getCueById(cueId: String): Cue? = dataSource.getCueById(cueId)

    fun getShowById(showId: String): Show? = dataSource.getShowById(showId)

    fun getShowByTitle(showTitle: String): Show? = dataSource.getShowByTitle(showTitle)

    fun createCue(cue: Cue) = dataSource.createCue(cue)

    fun updateCue(cue: Cue) = dataSource.updateCue(cue)

    fun deleteCue(cue: Cue) = dataSource.deleteCue(cue)

    fun createShow(show: Show) = dataSource.createShow(show)

    /**
     * The zoomed display shows the cue at the index, which GO runs next, and the one after it.
     */
    fun updateZoomedDisplay(cues: List<Cue>, index: Int) {
        // getOrNull turns an index past the end into an empty label: with three cues and index 2,
        // the third cue's label is next and the pending label is empty.
        nextCueLabel.value = cues.getOrNull(index)?.let { StringHelper.getTargetCueLabel(it) } ?: ""
        pendingCueLabel.value = cues.getOrNull(index + 1)?.let { StringHelper.getTargetCueLabel(it) } ?: ""
    }

    /**
     * The data source is closed only here, so any call made after the model is cleared reaches a
     * closed source.
     */
    override fun onCleared() {
        super.onCleared()
        dataSource.close()
    }
}
