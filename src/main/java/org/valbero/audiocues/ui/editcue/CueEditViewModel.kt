/*
 * Keeps the cue being edited and its show title for the edit screen, and looks cues up by id
 * through a data source opened on creation and closed in onCleared.
 */
package org.valbero.audiocues.ui.editcue

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Cue

class CueEditViewModel(app: Application) : AndroidViewModel(app) {

    private var dataSource: QzDataSource = QzDataSource(app)
    /**
     * Reading currentCue or currentShowTitle before a caller assigns it throws, because both are
     * lateinit.
     */
    lateinit var currentCue: Cue
    lateinit var currentShowTitle: String
    var importedFileName: String? = null

    init { dataSource.open() }

    fun getCueById(cueId: String): Cue? {
        return dataSource.getCueById(cueId)
    }


    override fun onCleared() {
        super.onCleared()
        dataSource.close()
    }
}
