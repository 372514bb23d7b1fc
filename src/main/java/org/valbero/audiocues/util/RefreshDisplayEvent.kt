/*
 * Carries one boolean flag, false unless the caller sets it.
 */
package org.valbero.audiocues.util

data class RefreshDisplayEvent(val prepareCurrentCue: Boolean = false)
