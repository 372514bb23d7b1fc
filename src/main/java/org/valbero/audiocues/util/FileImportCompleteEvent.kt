/*
 * Immutable value holding one file name, compared and hashed by it.
 */
package org.valbero.audiocues.util

data class FileImportCompleteEvent(val fileName: String)
