/*
 * Copies an audio file from a content URI into a show's storage directory as a WorkManager job,
 * and reports progress and completion over EventBus. buildWorkRequest packs the URI, file name and
 * show title into the input Data, and doWork reads them back under the same keys. While the copy
 * runs, a background thread posts a progress event about every 100 ms until it is interrupted. The
 * success path and the failure paths inside the try block interrupt that thread before returning.
 */
package org.valbero.audiocues.util

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.valbero.audiocues.model.AudioImportInfo

class AudioFileImportWorker(context: Context, workerParameters: WorkerParameters) :
Worker(context, workerParameters) {

    override fun doWork(): Result {
        // If any input value is missing, the job fails before the progress thread starts, so there
        // is nothing to stop here.
        val uriString = inputData.getString(CONTENT_URI) ?: return Result.failure()
        val contentUri = Uri.parse(uriString) ?: return Result.failure()
        val fileName = inputData.getString(FILE_NAME_KEY) ?: return Result.failure()
        val showTitle = inputData.getString(SHOW_TITLE_KEY) ?: return Result.failure()

        // Loops until interrupted. An interrupt that arrives during the post is still caught,
        // because the next sleep throws at once when the thread's interrupt flag is set.
        val progressThread = thread {
            while (true) {
                try {
                    EventBus.getDefault().post(FileImportProgressEvent(fileName = fileName))
                    Thread.sleep(100L)
                } catch (ex: InterruptedException) {
                    break
                }
            }
        }
        try {
            // create the file
            val inputStream =
                applicationContext.contentResolver.openInputStream(contentUri)
            inputStream.use { input ->
                if (input == null) {
                    progressThread.interrupt()
                    return Result.failure()
                }
                // the file name must be a single path component inside the show directory
                if (fileName != File(fileName).name || fileName == "." || fileName == "..") {
                    progressThread.interrupt()
                    return Result.failure()
                }
                val outputDirectoryPath =
                    FileHelper(applicationContext).getShowStorageDir(showTitle)
                val destinationFile = File(outputDirectoryPath, fileName)

                // FileOutputStream truncates any existing file with the same name in the show
                // directory, so importing the same name again overwrites that file.
                FileOutputStream(destinationFile).use { output ->
                    input.copyTo(output)
                }
                progressThread.interrupt()
                // ensure our progress update is complete
                Thread.sleep(100L)
                EventBus.getDefault()
                    .post(FileImportCompleteEvent(fileName = fileName))
            }
        } catch (e: Exception) {
            // An exception from opening, copying or sleeping ends the job as a failure and no
            // completion event is posted.
            progressThread.interrupt()
            return Result.failure()
        }

        return Result.success()
    }

    companion object {

        private const val CONTENT_URI = "content_uri"

        /**
         * These keys must match the ones doWork reads. CONTENT_URI is private to this class, while
         * the other two keys come from the shared constants.
         */
        fun buildWorkRequest(info: AudioImportInfo, showTitle: String):
                OneTimeWorkRequest {
            val data = Data.Builder()
                .putString(CONTENT_URI, info.uri.toString())
                .putString(FILE_NAME_KEY, info.fileName)
                .putString(SHOW_TITLE_KEY, showTitle)
                .build()

            return OneTimeWorkRequestBuilder<AudioFileImportWorker>().run {
                setInputData(data)
                build()
            }
        }

    }
}
