/*
 * Shows an About screen that runs entirely in onCreate. It builds a text report of the app
 * version, a fixed publish date, the product status passed by the launching intent, the audio
 * engine preference and device identifiers. A long press on the report copies it to the clipboard,
 * and a credits text is loaded from a raw resource.
 */
package org.valbero.audiocues.ui.about

import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.pm.PackageInfoCompat
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Date
import java.util.Locale
import java.text.DateFormat
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.ActivityAboutBinding
import org.valbero.audiocues.util.PreferencesHelper

class AboutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up the toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // API 33 and later take the PackageInfoFlags overload; older releases use the deprecated
        // int-flags form, hence the suppression.
        val pInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }
        val versionName = pInfo.versionName
        // Reads the version code as a long, so the same call works on every API level.
        val versionCode = PackageInfoCompat.getLongVersionCode(pInfo)
        // A fixed epoch-millisecond value, so the published date is constant and only its
        // formatting follows the device locale.
        val buildTime = Date(1777918197781L)
        val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
        val formattedBuildTime = dateFormat.format(buildTime)
        val audioEngine = PreferencesHelper.getInstance(this).getAudioEngine(this)

        val extras = this.intent.extras
        // Missing extras or an absent key both count as false, so the free status is shown by
        // default.
        val productStatus = if (extras != null && extras.getBoolean("unlimited_product_key")) {
            getString(R.string.unlimited_product_status_report)
        } else {
            getString(R.string.free_product_status_report)
        }


        // Display version information
        val versionInfo = """
                Version: $versionName ($versionCode)
                Published: $formattedBuildTime
                App Id: org.valbero.audiocues
                
                Product status: $productStatus
                
                Audio playback engine: $audioEngine
                
                Device code: ${Build.DEVICE}
                Manufacturer: ${Build.MANUFACTURER}
                Model: ${Build.MODEL}
                Product: ${Build.PRODUCT}                
                """.trimIndent()
        binding.tvVersionInfo.text =versionInfo

        // Returning true consumes the long press, and the copied text is exactly the report shown
        // on screen.
        binding.tvVersionInfo.setOnLongClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied String", versionInfo)
            clipboard.setPrimaryClip(clip)
            true
        }

        // Load and display credits from raw resource
        resources.openRawResource(R.raw.credits).use { inputStream ->
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                val credits = reader.readText()
                binding.tvCredits.text = credits
            }
        }
    }
}
