/*
 * Immutable event value carrying one cue, compared by value.
 */
package org.valbero.audiocues.util

import org.valbero.audiocues.model.Cue

data class DelayProgressEvent(val cue: Cue)
