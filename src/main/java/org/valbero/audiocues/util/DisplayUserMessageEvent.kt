/*
 * Immutable wrapper around one message string, compared by value.
 */
package org.valbero.audiocues.util

data class DisplayUserMessageEvent(val message: String)
