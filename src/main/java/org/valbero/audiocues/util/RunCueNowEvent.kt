/*
 * Wraps a single Cue in an immutable data class.
 */
package org.valbero.audiocues.util

import org.valbero.audiocues.model.Cue

data class RunCueNowEvent(val cue: Cue)
