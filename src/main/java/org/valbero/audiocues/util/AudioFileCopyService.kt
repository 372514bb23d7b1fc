/*
 * Runs queued background work that passes a file name, a show title and a new show title from the
 * intent to FileHelper.copyAudioFile.
 */
package org.valbero.audiocues.util

import android.content.Intent
import androidx.core.app.JobIntentService

class AudioFileCopyService : JobIntentService() {
    companion object {
        const val JOB_ID = 1043
    }

    override fun onHandleWork(intent: Intent) {
        // Work without all three extras has nothing to copy.
        val fileName = intent.getStringExtra(FILE_NAME_KEY) ?: return
        val showTitle = intent.getStringExtra(SHOW_TITLE_KEY) ?: return
        val newShowTitle = intent.getStringExtra(Constants.NEW_SHOW_TITLE_KEY) ?: return

        // The copy runs on the JobIntentService worker thread, so the job completes only after
        // this call returns.
        FileHelper(this.applicationContext)
            .copyAudioFile(fileName, showTitle, newShowTitle)
    }
}
