package org.valbero.audiocues.ui.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.valbero.audiocues.R
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.PickedFilesProvider
import org.valbero.audiocues.AppTestSupport.idle
import org.valbero.audiocues.AppTestSupport.waitUntil
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.FileHelper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val fileHelper = FileHelper(context)
    private val picked = File(context.cacheDir, "picked").apply { mkdirs() }
    private val show = Show(showTitle = "Gala")

    @Before
    fun setUp() {
        AppTestSupport.resetProcess()
        Robolectric.setupContentProvider(PickedFilesProvider::class.java, "picked")
    }

    private fun answerPicker(activity: Activity, uri: Uri): Intent {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        return request
    }

    private fun createShow(): List<Cue> {
        val dataSource = QzDataSource(context)
        dataSource.createShow(show)
        val audio = Cue(showId = show.showId, cueIndex = 0, cueNumber = "1", title = "Rain", target = "rain.wav")
        val fade = Cue(showId = show.showId, cueIndex = 1, cueNumber = "2", title = "Fade", target = audio.cueId, type = Cue.CUE_TYPE_FADE)
        dataSource.createCue(audio)
        dataSource.createCue(fade)
        File(fileHelper.requireAppStorageDirectory("Gala"), "rain.wav").writeBytes(byteArrayOf(1, 2, 3))
        return dataSource.getAllCues(show.showId).also { dataSource.close() }
    }

    /** Opens Gala's backup screen, presses the button and picks the file; gives the screen and the picker's request. */
    private fun startBackup(button: Int, file: File): Pair<ActivityController<BackupShowActivity>, Intent> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BackupShowActivity.launch(host, "Gala")
        val controller = Robolectric.buildActivity(BackupShowActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        controller.get().requireViewById<View>(button).performClick()
        return controller to answerPicker(controller.get(), Uri.fromFile(file))
    }

    private fun backUp(button: Int, file: File): Intent {
        val (controller, request) = startBackup(button, file)
        waitUntil { controller.get().isFinishing }
        controller.destroy()
        context.deleteDatabase("audioqz")
        File(fileHelper.appStorageRoot).deleteRecursively()
        return request
    }

    @Test
    fun aBackupThatCannotBeWrittenSaysSoAndTheScreenStays() {
        createShow()
        val temps = { File(System.getProperty("java.io.tmpdir")).list { _, name -> name.startsWith("backup") }!!.size }
        val before = temps()
        val gone = File(picked, "gone")
        for ((button, target) in listOf(R.id.backupTextButton to File(gone, "Gala.txt"), R.id.backupZipButton to File(gone, "Gala.zip"),
                R.id.backupZipButton to File(picked, "Gala.zip"))) {
            // The last backup meets a folder among the show's files.
            if (target.parentFile == picked) File(fileHelper.getShowStorageDir("Gala"), "takes").mkdir()
            ShadowToast.reset()
            val activity = startBackup(button, target).first.get()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Backup failed: ${target.name}" }
            assertFalse(activity.isFinishing)
            waitUntil { activity.requireViewById<View>(R.id.progressBar).visibility == View.GONE }
        }
        assertEquals(before, temps())
    }

    @Test
    fun theOlderBackupScreenCancelsWhenItCannotWriteOrRead() {
        val save = Intent(context, BackupActivity::class.java).putExtra(BackupActivity.REQUESTED_ACTION, BackupActivity.ACTION_BACKUP)
            .putExtra(BackupActivity.BACKUP_CONTENT_KEY, "{}")
        val open = Intent(context, BackupActivity::class.java).putExtra(BackupActivity.REQUESTED_ACTION, BackupActivity.ACTION_RESTORE)
        for (intent in listOf(save, open)) {
            val activity = Robolectric.buildActivity(BackupActivity::class.java, intent).setup().get()
            answerPicker(activity, Uri.fromFile(File(picked, "gone/Gala.txt")))
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        }
    }

    /** Picks the file through the document picker, which hands a content:// Uri to it. */
    private fun pick(file: File): Activity {
        val activity = Robolectric.buildActivity(RestoreShowActivity::class.java, Intent(context, RestoreShowActivity::class.java)).setup().get()
        activity.requireViewById<View>(R.id.chooseFileButton).performClick()
        answerPicker(activity, Uri.parse("content://picked/picked/${file.name}"))
        return activity
    }

    private fun info(activity: Activity) = activity.requireViewById<TextView>(R.id.showInfoText).text.toString()

    private fun restore(file: File, restoreType: String): List<Cue> {
        val activity = pick(file)
        val restoreButton = activity.requireViewById<View>(R.id.restoreButton)
        waitUntil { restoreButton.isEnabled }
        assertEquals("${file.name}\n$restoreType\nGala: 2 cues", info(activity))
        restoreButton.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(show.showId, shadowOf(activity).resultIntent.getStringExtra("show_id_key"))
        return QzDataSource(context).getAllCues(show.showId)
    }

    @Test
    fun theDesignIsBackedUpAsTextAndRestoredIntoAFreshApp() {
        val cues = createShow()
        val file = File(picked, "Gala.txt")
        val request = backUp(R.id.backupTextButton, file)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("Gala.txt", request.getStringExtra(Intent.EXTRA_TITLE))

        assertEquals(cues, restore(file, "Show design without files"))
        assertEquals("Gala", QzDataSource(context).getShowById(show.showId).showTitle)
        assertFalse(File(fileHelper.getShowStorageDir("Gala"), "rain.wav").exists())
    }

    @Test
    fun theShowWithItsAudioFilesIsBackedUpAsZipAndRestoredIntoAFreshApp() {
        val cues = createShow()
        val file = File(picked, "Gala.zip")
        assertEquals("Gala.zip", backUp(R.id.backupZipButton, file).getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(listOf("AudioCuesBackup.txt", "rain.wav"), ZipFile(file).use { zip -> zip.entries().toList().map { it.name } })

        assertEquals(cues, restore(file, "Show design with audio files"))
        assertArrayEquals(byteArrayOf(1, 2, 3), File(fileHelper.getShowStorageDir("Gala"), "rain.wav").readBytes())
    }

    @Test
    fun aFileThatIsNoBackupIsRefused() {
        val noShow = File(picked, "notes.txt").apply { writeText("no show here") }
        val empty = File(picked, "empty.txt").apply { writeText("") }
        val noZip = File(picked, "notes.zip").apply { writeText("no zip here") }
        val noEntry = File(picked, "sounds.zip")
        ZipOutputStream(noEntry.outputStream()).use { it.putNextEntry(ZipEntry("rain.wav")); it.write(1) }
        for (file in listOf(noShow, empty, noZip, noEntry)) {
            val activity = pick(file)
            waitUntil { info(activity) == context.getString(R.string.error_reading_backup_file) }
            assertFalse(activity.requireViewById<View>(R.id.restoreButton).isEnabled)
            assertEquals(View.GONE, activity.requireViewById<View>(R.id.progressBar).visibility)
        }
        assertEquals("Unknown restore file format", info(pick(File(picked, "show.pdf").apply { writeText("%PDF") })))
        assertEquals(0L, QzDataSource(context).showCount)
    }
}
