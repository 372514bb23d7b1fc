/*
 * Gives MainActivity a FileHelper built on the application context.
 */
package org.valbero.audiocues.ui.main

import org.valbero.audiocues.util.FileHelper

internal fun MainActivity.initFileHelper() {
    fileHelper = FileHelper(applicationContext)
}
