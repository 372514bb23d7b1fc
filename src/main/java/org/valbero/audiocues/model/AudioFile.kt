/*
 * Holds an audio file's name and whether it is currently selected.
 */
package org.valbero.audiocues.model

data class AudioFile(val fileName: String, var selected: Boolean)
