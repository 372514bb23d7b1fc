/*
 * Lets the user save the show named in the launching intent, either as a plain-text design file or
 * as a zip that includes its files. Each button stores a suggested file name and opens the system
 * create-document picker. The chosen location goes to BackupShowViewModel, which does the writing.
 * The screen follows the view model's LiveData for instructions, the progress bar and the result,
 * and closes only after a successful backup.
 */
package org.valbero.audiocues.ui.backup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import org.valbero.audiocues.R
import org.valbero.audiocues.util.SHOW_TITLE_KEY
import org.valbero.audiocues.util.UIHelper

class BackupShowActivity : AppCompatActivity() {
    private lateinit var viewModel: BackupShowViewModel

    /**
     * A cancelled picker gives a null uri, so nothing is written.
     */
    private val saveDesign = registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        uri?.let { viewModel.backupShowDesign(it) }
    }
    private val saveWithFiles = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { viewModel.backupShowWithFiles(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_show)
        setSupportActionBar(findViewById(R.id.toolbar))
        viewModel = ViewModelProvider(this)[BackupShowViewModel::class.java]
        // A missing extra leaves an empty title, and the suggested names become just .txt or .zip.
        viewModel.showTitle = intent.getStringExtra(SHOW_TITLE_KEY) ?: ""
        val instructions = findViewById<TextView>(R.id.instructionsText)!!
        val progressBar = findViewById<View>(R.id.progressBar)!!
        findViewById<View>(R.id.backupTextButton)!!.setOnClickListener { backUp(saveDesign, ".txt") }
        findViewById<View>(R.id.backupZipButton)!!.setOnClickListener { backUp(saveWithFiles, ".zip") }
        viewModel.backupInstructions.observe(this) { instructions.text = it }
        viewModel.backgroundProcessing.observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.backupComplete.observe(this) { complete ->
            val message = if (complete) R.string.backup_complete else R.string.backup_failed
            // The message is filled with the file name stored before the picker opened.
            UIHelper.displayUserMessage(this, getString(message, viewModel.backupFileName.value))
            // A failed backup keeps the screen, so the user can try again.
            if (complete) finish()
        }
    }

    private fun backUp(saveTo: ActivityResultLauncher<String>, extension: String) {
        // A show titled Gig gives Gig.txt or Gig.zip. The name goes into the view model before the
        // picker opens, so the result message can use it.
        val fileName = viewModel.showTitle + extension
        viewModel.setBackupFileName(fileName)
        saveTo.launch(fileName)
    }

    companion object {
        /**
         * Opens this screen for the given show title.
         */
        fun launch(activity: Activity, showTitle: String) {
            activity.startActivity(Intent(activity, BackupShowActivity::class.java).putExtra(SHOW_TITLE_KEY, showTitle))
        }
    }
}
