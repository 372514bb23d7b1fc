/*
 * Immutable title and message text pair, compared by value.
 */
package org.valbero.audiocues.util

data class DisplayAlertDialogEvent(val title: String, val message: String)
