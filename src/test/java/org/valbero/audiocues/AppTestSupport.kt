package org.valbero.audiocues

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.valbero.audiocues.audio.QzService
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.valbero.audiocues.dialogs.QzAlertDialog
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.FileHelper
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.ShortcutsHelper

/**
 * What a phone gives the app and Robolectric does not: a fresh process for each test and a bound
 * service behind bindService.
 */
object AppTestSupport {

    /**
     * Forgets the app's singletons and the Application kept by AndroidViewModelFactory and WorkManager, which would otherwise
     * outlive one test's Application and point later tests at its database and files.
     */
    fun resetProcess() {
        listOf(PreferencesHelper::class.java to "mPreferencesHelper", ShortcutsHelper::class.java to "instance",
            EventBus::class.java to "defaultInstance",
            ViewModelProvider.AndroidViewModelFactory::class.java to "sInstance",
            WorkManagerImpl::class.java to "sDefaultInstance",
            Class.forName("com.google.android.material.snackbar.SnackbarManager") to "snackbarManager").forEach { (owner, field) ->
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        CueStateManager.clearCueStates()
        CueStateManager.cueList.clear()
        CueStateManager.cueMap.clear()
        CueStateManager.flicCues.clear()
        CueStateManager.showLocked = false
    }

    /** Creates QzService and serves it to bindService, as Android does for BIND_AUTO_CREATE. */
    fun bindableService(): ServiceController<QzService> {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(QzService::class.java).create()
        val intent = Intent(app, QzService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, QzService::class.java), controller.get().onBind(intent))
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The title of the last QzAlertDialog the activity shows. */
    fun alertTitle(activity: FragmentActivity): String? = activity.supportFragmentManager.fragments
        .filterIsInstance<QzAlertDialog>().lastOrNull()?.arguments?.getString("title_key")

    /** The texts of the snackbars shown inside the view. */
    fun messages(view: View): List<String> = when {
        view.id == com.google.android.material.R.id.snackbar_text -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { messages(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper, with its clock, for the given time. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /** Runs the main looper until work on other threads has made the condition true. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idleFor(10)
        }
    }

    /** Opens a show as MainActivity does: stored as current, its cues in CueStateManager. */
    fun openShow(title: String, vararg cues: Cue) {
        val prefs = PreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
        prefs.currentShowId = "show-id"
        prefs.currentShowTitle = title
        cues.forEachIndexed { index, cue ->
            cue.showId = "show-id"
            cue.cueIndex = index
            CueStateManager.cueList.add(cue)
            CueStateManager.cueMap[cue.cueId] = index
        }
    }

    /** A silent 16-bit mono WAV of the given length in the show's folder, known to Robolectric's MediaPlayer. */
    fun audioFile(showTitle: String, name: String, ms: Int): File {
        val dir = FileHelper(RuntimeEnvironment.getApplication()).requireAppStorageDirectory(showTitle)
        val file = File(dir, name)
        val data = 8000 * ms / 1000 * 2
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        file.writeBytes(header.array() + ByteArray(data))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(ms, 0))
        return file
    }
}
