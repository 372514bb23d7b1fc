/*
 * Checks that values changed on SettingsActivity's preference screen reach what PreferencesHelper
 * reads back, and that some entries start other screens or stay hidden. Preferences are found in
 * the SettingsFragment hosted in settingsContainer and are changed as their dialogs would change
 * them. open() builds and sets up a new activity on every call, so a test can change a stored
 * value and then open the screen again to see it reflected.
 */
package org.valbero.audiocues.ui.settings

import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.R
import org.valbero.audiocues.ui.flicbutton.FlicButtonsActivity
import org.valbero.audiocues.ui.shortcuts.ShortcutsActivity
import org.valbero.audiocues.util.PreferencesHelper

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var prefs: PreferencesHelper

    /** The singleton would otherwise keep the settings store of an earlier test's application. */
    @Before
    fun freshPreferencesHelper() {
        AppTestSupport.resetProcess()
        prefs = PreferencesHelper.getInstance(context)
    }

    private fun open(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java, Intent(context, SettingsActivity::class.java)).setup().get()

    /**
     * findPreference is forced non-null, so a missing key fails the test here. T is whatever type
     * the caller names.
     */
    private fun <T : Preference> SettingsActivity.pref(key: String): T =
        (supportFragmentManager.findFragmentById(R.id.settingsContainer) as SettingsActivity.SettingsFragment).findPreference(key)!!

    /**
     * Resolves a string resource to the key and defers to the String overload.
     */
    private fun <T : Preference> SettingsActivity.pref(key: Int): T = pref(getString(key))

    /** Sets a value as the preference's own dialog does. */
    private fun ListPreference.choose(value: String) {
        // The value is stored only when the change listener accepts it. A rejected value leaves
        // the preference unchanged.
        if (callChangeListener(value)) this.value = value
    }

    @Test
    fun changedPreferencesReachWhatTheAppReads() {
        val activity = open()

        // The label string itself serves as the chosen value, and getAudioEngine is expected to
        // return that same string.
        val oboe = context.getString(R.string.audio_engine_oboe_label)
        activity.pref<ListPreference>(R.string.pref_audio_engine).choose(oboe)
        assertEquals(oboe, prefs.getAudioEngine(context))

        val taps = activity.pref<EditTextPreference>(R.string.pref_minimum_time_between_taps)
        // The text is stored as the string "0.5", and minimumTimeBetweenTaps reads it back as
        // 0.5f.
        if (taps.callChangeListener("0.5")) taps.text = "0.5"
        assertEquals(0.5f, prefs.minimumTimeBetweenTaps)

        activity.pref<Preference>("keyboard_shortcuts").performClick()
        // nextStartedActivity takes the oldest started intent off the queue, so each check sees
        // the activity the click just before it started.
        assertEquals(ShortcutsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.pref<Preference>("flic_buttons").performClick()
        assertEquals(FlicButtonsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.pref<ListPreference>(R.string.pref_night_mode).choose(context.getString(R.string.dark_theme_label))
        // Default night mode is process-wide static state. The next line puts it back so later
        // tests don't inherit dark mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun skipStopCuesIsOfferedOnlyOnceEnabled() {
        val key = R.string.pref_skip_stop_cues
        prefs.skipStopsEnabled = false
        // Visibility is settled when the screen is built, so the screen is opened again after each
        // change to the stored flag.
        assertEquals(false, open().pref<Preference>(key).isVisible)
        prefs.skipStopsEnabled = true
        assertEquals(true, open().pref<Preference>(key).isVisible)
    }
}
