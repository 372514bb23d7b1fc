/*
 * Wraps two SharedPreferences stores behind one lazily created shared instance. The default store
 * holds user settings under keys read from string resources, plus two literal keys; a private
 * "global" store holds app state such as the current show, cue index, show mode and last update.
 * Getters supply a default when a value is absent. Numeric settings are kept as strings and
 * parsed, with a fixed fallback when parsing fails. Setters use apply, so each write reaches disk
 * in the background while later reads in the process already see it.
 */
package org.valbero.audiocues.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.valbero.audiocues.R;

public class PreferencesHelper {

	private static final String PREFS_GLOBAL = "prefs_global";
	private static final String PREF_ASKED_FOR_NOTIFICATION_PERMISSION = "pref_asked_for_notification_permission";
	private static final String PREF_CURRENT_CUE_INDEX = "pref_current_cue_index";
	private static final String PREF_DEFAULT_VOLUME = "pref_default_volume";
	private static final String PREF_LAST_UPDATE = "pref_last_update";
	private static final String PREF_RENUMBER_FROM_START = "pref_renumber_from_start";
	private static final String PREF_SHOW_ID = "pref_show_id";
	private static final String PREF_SHOW_MODE = "pref_mode";
	private static final String PREF_SHOW_TITLE = "pref_show_title";
	private static final String PREF_SKIP_STOPS_ENABLED = "pref_skip_stops_enabled";

	/**
	 * The single shared instance; getInstance creates it.
	 */
	private static PreferencesHelper mPreferencesHelper;
	private final SharedPreferences mGlobalPrefs;
	private final SharedPreferences mSettings;

	// String keys to preference file
	private final String prefAudioEngine;
	private final String prefCueListAnimations;
	private final String prefDefaultFadeDuration;
	private final String prefDisplayNextCue;
	private final String prefDisplayTargets;
	private final String prefDisplayTwoPanes;
	private final String prefFlashScreen;
	private final String prefImmersiveDisplay;
	private final String prefMinimumTimeBetweenTaps;
	private final String prefNightMode;
	private final String prefSkipStopCues;
	private final String prefSoloCue;
	private final String prefStopAllDuration;

	/**
	 * Settings keys are resolved from resources once, so every later read and write uses the same
	 * strings as the preference screens.
	 */
	private PreferencesHelper(Context ctx) {
		prefDisplayTargets = ctx.getString(R.string.pref_display_targets);
		prefDisplayTwoPanes = ctx.getString(R.string.pref_display_two_panes);
		prefDisplayNextCue = ctx.getString(R.string.pref_display_next_cue);
		prefDefaultFadeDuration = ctx.getString(R.string.pref_default_fade_duration);
		prefMinimumTimeBetweenTaps = ctx.getString(R.string.pref_minimum_time_between_taps);
		prefStopAllDuration = ctx.getString(R.string.pref_stop_all_duration);
		prefImmersiveDisplay = ctx.getString(R.string.pref_immersive_display);
		prefNightMode = ctx.getString(R.string.pref_night_mode);
		prefFlashScreen = ctx.getString(R.string.pref_flash_screen);
		prefAudioEngine = ctx.getString(R.string.pref_audio_engine);
		prefSoloCue = ctx.getString(R.string.pref_solo_cue);
		prefSkipStopCues = ctx.getString(R.string.pref_skip_stop_cues);
		prefCueListAnimations = ctx.getString(R.string.pref_cue_list_animations);

		mSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
		mGlobalPrefs = ctx.getSharedPreferences(PREFS_GLOBAL, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's Context is used to build the instance; contexts passed to later calls
	 * are ignored.
	 */
	public static PreferencesHelper getInstance(Context ctx) {
		if (mPreferencesHelper == null) {
			mPreferencesHelper = new PreferencesHelper(ctx);
		}
		return mPreferencesHelper;
	}

	public boolean getAskedForNotificationPermission() {
		return mGlobalPrefs.getBoolean(PREF_ASKED_FOR_NOTIFICATION_PERMISSION, false);
	}


	/**
	 * When unset, the media player engine label from resources is returned.
	 */
	public String getAudioEngine(Context ctx) {
		return mSettings.getString(prefAudioEngine, ctx.getString(R.string.audio_engine_media_player_label));
	}


	public boolean getCueListAnimations() {
		return mSettings.getBoolean(prefCueListAnimations, true);
	}


	public int getCurrentCueIndex() {
		// -1 means no cue index has been stored.
		return mGlobalPrefs.getInt(PREF_CURRENT_CUE_INDEX, -1);
	}

	public String getCurrentShowId() {
		// Returns an empty string when no show has been stored.
		return mGlobalPrefs.getString(PREF_SHOW_ID, "");
	}

	public String getCurrentShowTitle() {
		return mGlobalPrefs.getString(PREF_SHOW_TITLE, "");
	}


	/**
	 * A stored "2.5" yields 2.5; a missing value yields 5 from the default string, and a value
	 * that cannot be parsed also yields 5.
	 */
	public float getDefaultFadeDuration() {
		String duration = mSettings.getString(prefDefaultFadeDuration, "5");
		float f = 5;
		try {
			f = Float.parseFloat(duration);
		} catch (NumberFormatException nfe) {
			f = 5;
		}
		return f;
	}

	/**
	 * A stored "85.7" is truncated to 85, "150" is clamped to 100, "-3" to 0, and text that cannot
	 * be parsed gives 70.
	 */
	public int getDefaultVolume() {
		int defaultVolume = 70;
		try {
			defaultVolume = (int) Float.parseFloat(mSettings.getString(PREF_DEFAULT_VOLUME, "70"));
		} catch (NumberFormatException nfe) {
			defaultVolume = 70;
		}
		return Math.min(Math.max(0, defaultVolume), 100);
	}

	public boolean getDisplayTargets() {
		return mSettings.getBoolean(prefDisplayTargets, true);
	}

	public boolean getDisplayTwoPanes() {
		return mSettings.getBoolean(prefDisplayTwoPanes, true);
	}

	public boolean getFlashScreen() {
		return mSettings.getBoolean(prefFlashScreen, false);
	}


	public boolean getImmersiveDisplay() {
		return mSettings.getBoolean(prefImmersiveDisplay, false);
	}

	/**
	 * 0 when no update value has been stored.
	 */
	public int getLastUpdate() {
		return mGlobalPrefs.getInt(PREF_LAST_UPDATE, 0);
	}

	public float getMinimumTimeBetweenTaps() {
		String timeBetweenTaps = mSettings.getString(prefMinimumTimeBetweenTaps, "0");
		float f = 0;
		try {
			f = Float.parseFloat(timeBetweenTaps);
		} catch (NumberFormatException nfe) {
			f = 0;
		}
		return f;
	}

	/**
	 * Reads the display-next-cue setting.
	 */
	public boolean getNextCueOnGo() {
		return mSettings.getBoolean(prefDisplayNextCue, true);
	}

	public String getNightMode(Context ctx) {
		return mSettings.getString(prefNightMode, ctx.getString(R.string.system_default_theme_label));
	}


	public boolean getRenumberFromStart() {
		return mGlobalPrefs.getBoolean(PREF_RENUMBER_FROM_START, false);
	}


	public String getShowMode() {
		// Falls back on Constants.SHOW_MODE_UNLOCKED when no mode has been stored.
		return mGlobalPrefs.getString(PREF_SHOW_MODE, Constants.SHOW_MODE_UNLOCKED);
	}

	public boolean getSkipStopsEnabled() {
		// This literal key lives in the settings store and is separate from the resource key read
		// by skipStopCues.
		return mSettings.getBoolean(PREF_SKIP_STOPS_ENABLED, false);
	}

	/**
	 * A missing value gives 1 through the default string, but a stored value that cannot be parsed
	 * gives 0, not 1.
	 */
	public float getStopAllDuration() {
		String duration = mSettings.getString(prefStopAllDuration, "1");
		float f = 0;
		try {
			f = Float.parseFloat(duration);
		} catch (NumberFormatException nfe) {
			f = 0;
		}
		return f;
	}


	public boolean isSoloCueEnabled() {
		return mSettings.getBoolean(prefSoloCue, false);
	}


	public void setAskedForNotificationPermission(boolean asked) {
		mGlobalPrefs.edit().putBoolean(PREF_ASKED_FOR_NOTIFICATION_PERMISSION, asked).apply();
	}

	public void setCurrentCueIndex(int cueIndex) {
		mGlobalPrefs.edit().putInt(PREF_CURRENT_CUE_INDEX, cueIndex).apply();
	}

	public void setCurrentShowId(String id) {
		SharedPreferences.Editor spe = mGlobalPrefs.edit();
		spe.putString(PREF_SHOW_ID, id);
		spe.apply();
	}

	public void setCurrentShowTitle(String title) {
		SharedPreferences.Editor spe = mGlobalPrefs.edit();
		spe.putString(PREF_SHOW_TITLE, title);
		spe.apply();
	}

	public void setLastUpdate(int lastUpdate) {
		mGlobalPrefs.edit().putInt(PREF_LAST_UPDATE, lastUpdate).apply();
	}

	public void setRenumberFromStart(boolean renumber) {
		mGlobalPrefs.edit().putBoolean(PREF_RENUMBER_FROM_START, renumber).apply();
	}

	public void setShowMode(String showMode) {
		SharedPreferences.Editor spe = mGlobalPrefs.edit();
		spe.putString(PREF_SHOW_MODE, showMode);
		spe.apply();
	}

	/**
	 * Writes the resource-keyed skip-stop-cues setting, while setSkipStopsEnabled writes the
	 * separate literal key.
	 */
	public void setSkipStopCues(boolean skipStopCues) {
		mSettings.edit().putBoolean(prefSkipStopCues, skipStopCues).apply();
	}

	public void setSkipStopsEnabled(boolean skipStopCues) {
		mSettings.edit().putBoolean(PREF_SKIP_STOPS_ENABLED, skipStopCues).apply();
	}

	public boolean skipStopCues() {
		return mSettings.getBoolean(prefSkipStopCues, false);
	}

	/**
	 * Rewrites the stored default volume as a clamped whole number: a stored "85.7" becomes "85",
	 * and "150" becomes "100".
	 */
	public void validateDefaultVolume() {
		int defaultVolume = getDefaultVolume();
		defaultVolume = Math.min(defaultVolume, 100);
		defaultVolume = Math.max(defaultVolume, 0);
		mSettings.edit().putString(PREF_DEFAULT_VOLUME, Integer.toString(defaultVolume)).apply();
	}
}
