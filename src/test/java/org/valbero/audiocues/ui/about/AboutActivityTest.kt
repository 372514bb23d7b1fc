package org.valbero.audiocues.ui.about

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.valbero.audiocues.R

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun versionInfo(unlimited: Boolean): String {
        val intent = Intent(context, AboutActivity::class.java).putExtra("unlimited_product_key", unlimited)
        val activity = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertTrue(activity.findViewById<TextView>(R.id.tvCredits).text.startsWith("Audio Cues"))
        return activity.findViewById<TextView>(R.id.tvVersionInfo).text.toString()
    }

    @Test
    fun showsTheProductStatusPassedByMainActivity() {
        assertTrue(versionInfo(true).contains("Product status: ${context.getString(R.string.unlimited_product_status_report)}"))
        val free = versionInfo(false)
        assertTrue(free.contains("Product status: ${context.getString(R.string.free_product_status_report)}"))
        assertTrue(free.contains("App Id: org.valbero.audiocues"))
    }
}
