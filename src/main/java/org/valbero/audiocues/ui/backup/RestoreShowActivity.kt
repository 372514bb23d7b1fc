/*
 * Lets the user pick a text or zip backup with the system open-document picker and restore it as a
 * show. The picked uri and its query cursor go to RestoreShowViewModel, which reads the backup and
 * publishes the show, errors, status and progress as LiveData that this screen displays. Restore
 * is enabled once a show has been read, and disabled on an error or while a restore runs. When the
 * restore completes, the new show's id is returned with RESULT_OK.
 */
package org.valbero.audiocues.ui.backup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import org.valbero.audiocues.R
import org.valbero.audiocues.util.SHOW_ID_KEY

class RestoreShowActivity : AppCompatActivity() {
    private lateinit var viewModel: RestoreShowViewModel

    private val openBackup = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            viewModel.fileUri = it
            // use closes the cursor after the view model has read it. A null cursor skips reading,
            // but the uri is already stored.
            contentResolver.query(it, null, null, null, null)?.use { cursor -> viewModel.processSAFCursor(cursor) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_show)
        setSupportActionBar(findViewById(R.id.toolbar))
        viewModel = ViewModelProvider(this)[RestoreShowViewModel::class.java]
        val showInfo = findViewById<TextView>(R.id.showInfoText)!!
        val restoreButton = findViewById<View>(R.id.restoreButton)!!
        val progressBar = findViewById<View>(R.id.progressBar)!!
        findViewById<View>(R.id.chooseFileButton)!!.setOnClickListener {
            openBackup.launch(arrayOf("text/plain", "application/zip"))
        }
        restoreButton.setOnClickListener {
            restoreButton.isEnabled = false
            // The button is disabled first so a second tap cannot start another restore. The
            // backup kind read from the file decides between a full restore and a design-only
            // restore.
            if (viewModel.isFullBackup) viewModel.restoreCompleteShow() else viewModel.restoreShowDesign()
        }
        viewModel.show.observe(this) {
            showInfo.text = getString(R.string.restore_show_info, viewModel.backupFileName.value,
                viewModel.restoreType.value, it.showTitle, it.cueList.size)
            restoreButton.isEnabled = true
        }
        viewModel.errorMessage.observe(this) {
            showInfo.text = it
            restoreButton.isEnabled = false
        }
        viewModel.restoreStatus.observe(this) { showInfo.text = it }
        viewModel.backgroundProcessing.observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.restoreComplete.observe(this) {
            // A null show gives a null id in the result.
            setResult(RESULT_OK, Intent().putExtra(SHOW_ID_KEY, viewModel.show.value?.showId))
            finish()
        }
    }
}
