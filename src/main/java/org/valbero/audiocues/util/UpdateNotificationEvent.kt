/*
 * Immutable data class carrying only a cue title string.
 */
package org.valbero.audiocues.util

data class UpdateNotificationEvent(
    val cueTitle: String)
