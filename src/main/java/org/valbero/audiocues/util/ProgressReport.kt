/*
 * Immutable value pairing a cue id with progress and duration integers, both defaulting to zero.
 */
package org.valbero.audiocues.util

data class ProgressReport(
    val cueId: String,
    val progress: Int = 0,
    val duration: Int = 0)
