/*
 * Extension helpers that toggle view visibility and read a Cue from Intent or Bundle extras.
 */
package org.valbero.audiocues.util

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import org.valbero.audiocues.model.Cue

fun View.hideView() {
    // INVISIBLE keeps the view's layout space.
    this.visibility = View.INVISIBLE
}

fun View.showView() {
    this.visibility = View.VISIBLE
}

/**
 * API 33 and later use the class-typed getter; older versions fall back to the deprecated untyped
 * call.
 */
fun Intent.getParcelableCue(key: String): Cue? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableExtra(key, Cue::class.java)
    else @Suppress("DEPRECATION") getParcelableExtra(key)

fun Bundle.getParcelableCue(key: String): Cue? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelable(key, Cue::class.java)
    else @Suppress("DEPRECATION") getParcelable(key)
