package org.valbero.audiocues.util

import android.view.View

/**
 * INVISIBLE keeps the view's layout space, unlike GONE.
 */
fun View.hideView() {
    this.visibility = View.INVISIBLE
}

fun View.showView() {
    this.visibility = View.VISIBLE
}
