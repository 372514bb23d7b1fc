/*
 * Checks a proposed show title and throws a RuntimeException carrying a localized message on the
 * first rule it breaks. Returning normally means the title passed every check. The empty and
 * reserved-character checks run before the database is opened.
 */
package org.valbero.audiocues.util

import android.content.Context
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource

class ShowValidator {

    companion object {
        @Throws(RuntimeException::class)
        @JvmStatic
        fun validateShowTitle(context: Context, title: String) {
            // empty check
            if (title.isEmpty()) {
                throw RuntimeException(context.getString(R.string.title_required_error))
            }

            // illegal character check
            // | ? * < \ : > + [ ] / ' "
            val chars = "|?*<\\:>+[]/'\""
            // Each reserved character is tested separately as a one-character substring, so "Act
            // 1/2" fails on the slash.
            for (i in 0..chars.length-1) {
                if (title.contains(chars.substring(i, i+1))) {
                    throw RuntimeException(context.getString(R.string.title_invalid_reserved_chars))
                }
            }

            // unique check
            val dataSource = QzDataSource(context)
            // The data source is opened only for this single lookup and closed straight after it.
            dataSource.open()
            val showFromDatabase = dataSource.getShowByTitle(title)
            dataSource.close()
            // Any show found for the title counts as a clash.
            showFromDatabase?.let {
                throw RuntimeException(context.getString(R.string.unique_title_required_error))
            }
        }
    }
}
