package org.valbero.audiocues.util

import android.content.Intent
import androidx.core.app.JobIntentService

class AudioFileCopyService : JobIntentService() {
    companion object {
        /**
         * JobIntentService keys work by job ID, so this must differ from the download service's
         * 1042.
         */
        const val JOB_ID = 1043
    }

    override fun onHandleWork(intent: Intent) {
        // Missing extras come back null and are passed on unchecked.
        val fileName = intent.getStringExtra(FILE_NAME_KEY)
        val showTitle = intent.getStringExtra(SHOW_TITLE_KEY)
        val newShowTitle = intent.getStringExtra(NEW_SHOW_TITLE_KEY)

        FileHelper.getInstance(this.applicationContext)
            .copyAudioFile(fileName, showTitle, newShowTitle)
    }
}
