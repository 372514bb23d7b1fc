/*
 * Copies the content behind the intent's data URI into a named file under the show's app storage
 * directory, as queued background work. While it copies, a side thread broadcasts
 * FILE_IMPORT_PROGRESS with the file name about every 100 ms. Each exit after that thread starts
 * interrupts it, and only a finished copy sends FILE_IMPORT_COMPLETE.
 */
package org.valbero.audiocues.util

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File
import kotlin.concurrent.thread

class AudioFileDownloadService : JobIntentService() {
    /**
     * Set anew by every job so each exit path of onHandleWork can stop that job's progress loop.
     */
    private lateinit var progressThread : Thread
    companion object {
        const val JOB_ID = 1042
        const val FILE_IMPORT_PROGRESS = "file_import_progress"
        const val FILE_IMPORT_COMPLETE = "file_import_complete"
    }

    override fun onHandleWork(intent: Intent) {
        intent.data?.let {
            val fileName = intent.getStringExtra(FILE_NAME_KEY) ?: return
            val showTitle = intent.getStringExtra(SHOW_TITLE_KEY) ?: return
            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            progressThread = thread {
                while (true) {
                    try {
                        val progressIntent = Intent(FILE_IMPORT_PROGRESS)
                        progressIntent.putExtra(FILE_NAME_KEY, fileName)
                        localBroadcastManager.sendBroadcast(progressIntent)
                        // An interrupt during sleep throws here, and one during sendBroadcast
                        // leaves the flag set so the next sleep throws, so either way the loop
                        // ends.
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }

            try {
                applicationContext.contentResolver.openInputStream(it)?.use { fileStream ->
                    val completeShowStorageDir =
                        FileHelper(applicationContext)
                            .requireAppStorageDirectory(showTitle)
                    val newFile = File(completeShowStorageDir, fileName)
                    // Canonical paths resolve "..", so a name like "../x.mp3" that would land
                    // outside the show directory is refused with no completion broadcast.
                    if (!isInsideDir(completeShowStorageDir, newFile)) {
                        progressThread.interrupt()
                        return
                    }

                    newFile.outputStream().use { localStream ->
                        fileStream.copyTo(localStream)
                    }
                    progressThread.interrupt()
                    //Short pause before the completion broadcast.
                    Thread.sleep(100)
                    val completeIntent = Intent(FILE_IMPORT_COMPLETE)
                    completeIntent.putExtra(FILE_NAME_KEY, fileName)
                    localBroadcastManager.sendBroadcast(completeIntent)
                } ?: run {
                    //No stream could be opened; stop the progress updates.
                    progressThread.interrupt()
                    return
                }
            } catch (e: Exception) {
                // Errors from the resolver, the storage directory or the copy are only logged, and
                // no completion broadcast is sent.
                Log.i(TAG, "onHandleWork: ${e.message}")
                progressThread.interrupt()
            }
        }
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val filePath = file.canonicalPath
        // Appending the separator keeps a sibling such as "/a/show2" from matching base "/a/show",
        // and the directory itself never counts as inside.
        return filePath.startsWith(basePath + File.separator)
    }
}
