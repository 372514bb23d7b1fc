package org.valbero.audiocues.dialogs

/**
 * Argument keys are private to this file, so other dialogs can reuse the same strings.
 */
private const val TITLE_KEY = "title_key"
private const val STOP_KEY = "stop_key"
private const val START_KEY = "start_key"
private const val AUDIO_FILE_KEY = "audio_file_key"
