/*
 * Hosts a preference fragment built from the preferences resource. The fragment listens on its
 * shared preferences from creation to destruction and reapplies night mode as soon as that setting
 * changes.
 */
package org.valbero.audiocues.ui.settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.valbero.audiocues.R
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.ScreenHelper

/**
 * The user settings that PreferencesHelper reads. MainActivity reloads them when this screen
 * returns; the keyboard shortcuts and Flic buttons screens are opened from here.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settingsContainer, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            // Skipping stop cues is offered only once the feature has been enabled.
            findPreference<Preference>(getString(R.string.pref_skip_stop_cues))?.isVisible =
                PreferencesHelper.getInstance(requireContext()).skipStopsEnabled
            // Registered here and removed in onDestroy, so the listener lives exactly as long as
            // the fragment.
            preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
            super.onDestroy()
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // Only the night mode key has an immediate effect here; other keys are just stored.
            if (key == getString(R.string.pref_night_mode)) {
                ScreenHelper.configureNightMode(requireActivity())
            }
        }
    }
}
