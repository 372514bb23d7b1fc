/*
 * Holds shared string and integer constants for the app: show-mode identifiers, argument and Data
 * keys, notification ids and actions, billing keys, free-edition limits, fragment tags and dialog
 * tags. Code that compares against these constants depends on their exact string values, not on
 * their names, so editing a value changes what matches it.
 */
package org.valbero.audiocues.util

// show runner modes
const val SHOW_MODE_EDIT                     = "org.valbero.audiocues.mode.unlocked"
const val SHOW_MODE_LOCKED                   = "org.valbero.audiocues.mode.locked"
const val SHOW_MODE_RUN                      = "org.valbero.audiocues.mode.run"
const val SHOW_MODE_ZOOMED                   = "org.valbero.audiocues.mode.zoomed"
const val SHOW_MODE_SOUNDBOARD               = "org.valbero.audiocues.mode.soundboard"

// argument keys
const val FILE_NAME_KEY = "file_name_key"
/**
 * FILE_NAME_KEY and SHOW_TITLE_KEY are the Data keys that AudioFileImportWorker writes in
 * buildWorkRequest and reads back in doWork.
 */
const val SHOW_TITLE_KEY = "show_title_key"
const val FILE_NAMES_KEY = "file_names_key"
const val SHOW_ID_KEY = "show_id_key"

const val NOTIFICATION_CHANNEL_ID = "org.valbero.audiocues.notification_channel_id"
const val NOTIFICATION_ID = 1001
const val NOTIFICATION_PLAY = "org.valbero.audiocues.notification_play"
const val NOTIFICATION_PAUSE = "org.valbero.audiocues.notification_pause"
const val NOTIFICATION_STOP_ALL = "org.valbero.audiocues.notification_stop_all"

const val UNLIMITED_PRODUCT_KEY = "unlimited_product_key"
const val UNLIMITED_PRODUCT_ID = "unlimited"

// max number of shows & cues if the user hasn't purchased unlimited usage
const val MAX_SHOWS_FREE_EDITION = 2
const val MAX_CUES_FREE_EDITION = 10

// fragment tag names
const val CUE_LIST_CONTEXT_DIALOG = "cue_list_context_dialog"
const val FILE_LIST_CONTEXT_DIALOG = "file_list_context_dialog"
const val FILE_PICKER_DIALOG = "file_picker_dialog"
const val WAVEFORM_DIALOG = "waveform_dialog"
const val CUE_PICKER_DIALOG = "cue_picker_dialog"
const val VOLUME_DIALOG = "volume_dialog"
const val CUE_DETAILS_FRAGMENT = "cue_details_fragment"
const val SHORTCUT_DIALOG = "shortcut_dialog"
const val FLIC_CUE_EDIT_DIALOG = "flic_cue_edit_dialog"

const val RENAME_FILE = "rename_file"

// confirmation dialogs and their granted commands
const val CONFIRM_DELETE_ONE_FILE = "confirm_delete_one_file"
const val CONFIRM_DELETE_SELECTED_FILES = "confirm_delete_selected_files"
/**
 * The string value here, confirm_saf_download, does not follow the constant's name, and that value
 * is what gets compared.
 */
const val CONFIRM_SAF_IMPORT = "confirm_saf_download"
const val CONFIRM_PURCHASE_UNLIMITED = "confirm_purchase_unlimited"
const val CONFIRM_CANCEL_UNLIMITED = "confirm_cancel_unlimited"
const val CONFIRM_ENABLE_SKIP_STOPS = "confirm_enable_skip_stops"
/**
 * The value confirm_delete_dialog also differs from the constant's name.
 */
const val CONFIRM_DELETE_CUE_DIALOG = "confirm_delete_dialog"
const val CREATE_SELECTED_AUDIO_CUES = "create_selected_audio_cues"
const val SWITCH_NEW_SHOW_DIALOG = "switch_new_show_dialog"
const val SWITCH_TO_SHOW_DIALOG = "switch_to_show_dialog"
const val CREATE_SHOW_DIALOG = "create_show_dialog"
const val CONFIRM_ADD_SELECTED_CUES = "confirm_add_selected_cues"
/**
 * The value restore_existing_dialog does not repeat the constant's name either.
 */
const val CONFIRM_RESTORE_SAMPLE_SHOW_DIALOG = "restore_existing_dialog"
const val CONFIRM_OFFER_GRANT_PERMISSION = "confirm_offer_grant_permission"
const val RENUMBER_CUES_DIALOG = "renumber_cues_dialog"

const val CUE_KEY = "cue_key"

const val SYNTHETIC_CUE_INDEX = -1001

// short tag to use with Log()
const val TAG = "CueLogging"

/**
 * These notify_ strings are separate values from the NOTIFICATION_ constants above, so a check
 * against one set will not match the other.
 */
const val ACTION_NOTHING = "notify_nothing"
const val ACTION_PAUSE_PLAY = "notify_pause_play"
const val ACTION_STOP_ALL = "notify_stop_all"
const val ACTION_RESTART = "notify_restart"
const val ACTION_CLICK_GO = "notify_click_go"
