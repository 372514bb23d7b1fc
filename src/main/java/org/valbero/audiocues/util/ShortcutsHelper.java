/*
 * Keeps the mapping from shortcut action ids to Android key codes, seeded with media-key defaults
 * and stored as JSON in a private SharedPreferences file. One lazily created instance loads the
 * saved map, or a copy of the defaults when nothing is saved, and setShortcut and resetDefaults
 * rewrite the whole JSON after each change. It also supplies localized action labels, printable
 * key names and a set of reserved keys for building and checking the shortcut editor.
 */
package org.valbero.audiocues.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.valbero.audiocues.R;
import org.valbero.audiocues.model.KeyboardShortcut;

public class ShortcutsHelper {
    private static final String SHORTCUTS_PREF = "org.valbero.audiocues.shortcuts_pref";
    private static final String KEYBOARD_PREFS = "org.valbero.audiocues.keyboard_prefs";

    public static final int GO_BUTTON = 1001;
    public static final int NEXT_CUE = 1002;
    public static final int PREVIOUS_CUE = 1003;
    public static final int REPLAY_10 = 1004;
    public static final int STOP_CURRENT = 1005;
    public static final int PLAY_PAUSE = 1006;
    public static final int FORWARD_10 = 1007;
    public static final int STOP_ALL = 1008;
    public static final int RESTART = 1009;
    /**
     * RUN_CUE has a label but no default key, so it is absent from the map, and from
     * getShortcutsAsList, until a key is set for it.
     */
    public static final int RUN_CUE = 1000;


    /**
     * Both -1 and 0 are shown as NONE_LABEL by getKeyStrokeName, but only -1 is excluded by
     * isKeyAssigned.
     */
    public static final int NONE_VALUE = -1;
    public static final String NONE_LABEL = "Not assigned";

    private static final String KEYCODE_PREFIX = "KEYCODE_";

    private static ShortcutsHelper instance = null;

    /**
     * Defaults are filled once in the constructor; resetDefaults and the constructor copy them
     * into a new TreeMap, so changing shortcuts leaves them intact.
     */
    private final Map<Integer, Integer> defaults;
    private final SharedPreferences preferences;
    private final List<Integer> reservedKeystrokes;
    private final Map<Integer, String> labels;
    /**
     * Live action-to-keycode map; being a TreeMap, it iterates in ascending action id, which fixes
     * the order of list rows and of reverse lookups.
     */
    private Map<Integer, Integer> mShortcuts;

    private ShortcutsHelper(final Context context) {

        defaults = new TreeMap<>();
        labels = new TreeMap<>();
        reservedKeystrokes = new ArrayList<>();

        labels.put(GO_BUTTON, context.getString(R.string.go_button));
        labels.put(NEXT_CUE, context.getString(R.string.next_cue));
        labels.put(PREVIOUS_CUE, context.getString(R.string.previous_cue));
        labels.put(REPLAY_10, context.getString(R.string.replay));
        labels.put(STOP_CURRENT, context.getString(R.string.stop_current));
        labels.put(PLAY_PAUSE, context.getString(R.string.play_pause));
        labels.put(FORWARD_10, context.getString(R.string.forward));
        labels.put(STOP_ALL, context.getString(R.string.stop_all));
        labels.put(RUN_CUE, context.getString(R.string.run_a_cue));
        labels.put(RESTART, context.getString(R.string.restart));

        defaults.put(GO_BUTTON, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE); // 85
        defaults.put(NEXT_CUE, KeyEvent.KEYCODE_MEDIA_NEXT); // 87
        defaults.put(PREVIOUS_CUE, KeyEvent.KEYCODE_MEDIA_PREVIOUS); // 88
        defaults.put(REPLAY_10, KeyEvent.KEYCODE_MEDIA_REWIND); // 89
        defaults.put(STOP_CURRENT, KeyEvent.KEYCODE_VOLUME_MUTE); // 164
        defaults.put(PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE); // 127
        defaults.put(FORWARD_10, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD); // 90
        defaults.put(STOP_ALL, KeyEvent.KEYCODE_MEDIA_EJECT); // 129
        defaults.put(RESTART, KeyEvent.KEYCODE_MEDIA_CLOSE); // 128

        reservedKeystrokes.add(KeyEvent.KEYCODE_ESCAPE); //111
        reservedKeystrokes.add(KeyEvent.KEYCODE_DPAD_UP); // 19
        reservedKeystrokes.add(KeyEvent.KEYCODE_DPAD_DOWN); // 20
        reservedKeystrokes.add(KeyEvent.KEYCODE_SPACE); // 62
        reservedKeystrokes.add(KeyEvent.KEYCODE_ENTER); // 66
        reservedKeystrokes.add(KeyEvent.KEYCODE_BACK); // 4
        reservedKeystrokes.add(KeyEvent.KEYCODE_DEL); // 67
        reservedKeystrokes.add(KeyEvent.KEYCODE_VOLUME_UP); // 24
        reservedKeystrokes.add(KeyEvent.KEYCODE_VOLUME_DOWN); // 25

        preferences =
                context.getSharedPreferences(KEYBOARD_PREFS, Context.MODE_PRIVATE);
        final String jsonString =
                preferences.getString(SHORTCUTS_PREF, "");
        // A missing or empty saved value starts the map from a copy of the defaults.
        if (TextUtils.isEmpty(jsonString)) {
            mShortcuts = new TreeMap<>(defaults);
        } else {
            mShortcuts = retrieveFromPreferences();
        }
    }

    public static ShortcutsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShortcutsHelper(context);
        }
        return instance;
    }

    private Map<Integer, Integer> retrieveFromPreferences() {
        String jsonString =
                preferences.getString(SHORTCUTS_PREF, "");
        if (TextUtils.isEmpty(jsonString)) {
            return defaults;
        }
        Gson gson = new Gson();
        // The TypeToken carries the generic type, so Gson rebuilds the map as a TreeMap with
        // Integer keys and values.
        java.lang.reflect.Type type = new TypeToken<TreeMap<Integer, Integer>>(){}.getType();
        mShortcuts = gson.fromJson(jsonString, type);
        return mShortcuts;
    }

    /**
     * The whole map is written on every save, replacing the previous JSON.
     */
    private void saveToPreferences() {
        Gson gson = new Gson();
        String saved = gson.toJson(mShortcuts);
        preferences.edit().putString(SHORTCUTS_PREF, saved).apply();
    }

    /**
     * Reverse lookup: returns the label of the first action, in ascending id order, whose key
     * equals keycode, or "[unknown]" when none matches; a null stored key throws.
     */
    public String getActionAsString(int keycode) {
        for (Integer key : mShortcuts.keySet()) {
            if (Objects.requireNonNull(mShortcuts.get(key)) == keycode) {
                return labels.get(key);
            }
        }
        return "[unknown]";
    }

    public String getActionLabel(int action) {
        return labels.get(action);
    }

    /**
     * Key 62 gives "KEYCODE_SPACE" from keyCodeToString, which is trimmed to "SPACE"; names
     * without the prefix are returned unchanged.
     */
    public String getKeyStrokeName(int keyCode) {
        if ((keyCode == NONE_VALUE) || (keyCode == 0)) {
            return NONE_LABEL;
        }
        String name = KeyEvent.keyCodeToString(keyCode);
        if (name.startsWith(KEYCODE_PREFIX)) {
            name = name.substring(KEYCODE_PREFIX.length());
        }
        return name;
    }

    /**
     * Returns the live map, so changes made through it are not saved until setShortcut or
     * resetDefaults runs.
     */
    public Map<Integer, Integer> getShortcuts() {
        return mShortcuts;
    }

    public List<KeyboardShortcut> getShortcutsAsList() {
        final List<KeyboardShortcut> shortcuts = new ArrayList<>();
        KeyboardShortcut shortcut;
        for (Integer action : mShortcuts.keySet()) {
            // Each row carries the action id, its label, its key code, the printable key name and
            // an empty final text.
            shortcut = new KeyboardShortcut(
                    action, labels.get(action),
                    mShortcuts.get(action),
                    getKeyStrokeName(Objects.requireNonNull(mShortcuts.get(action))),
                    ""
            );
            shortcuts.add(shortcut);
        }
        return shortcuts;
    }

    /**
     * -1 is never reported as assigned; any other code counts if any action currently maps to it.
     */
    public boolean isKeyAssigned(int keyCode) {
        if (keyCode == NONE_VALUE) {
            return false;
        }
        return mShortcuts.containsValue(keyCode);
    }

    public boolean isReserved(int keycode) {
        return reservedKeystrokes.contains(keycode);
    }

    public void resetDefaults() {
        mShortcuts = new TreeMap<>(defaults);
        saveToPreferences();
    }

    /**
     * Stores and saves the key as given; it does not consult isReserved or isKeyAssigned, so a key
     * already used by another action stays mapped there too.
     */
    public void setShortcut(Integer action, Integer keyCode) {
        mShortcuts.put(action, keyCode);
        saveToPreferences();
    }
}
