/*
 * Shows a modal alert with a title, a message, an OK button and, when asked, a neutral button that
 * calls UIHelper.rateThisApp. The companion factories put the texts and the flag into the
 * fragment's arguments Bundle, and onCreateDialog reads them back under the same keys whenever the
 * dialog is built. The resource-id factory resolves its strings first and then hands off to the
 * text factory.
 */
package org.valbero.audiocues.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.valbero.audiocues.R
import org.valbero.audiocues.util.UIHelper

private const val TITLE_KEY = "title_key"
private const val MESSAGE_KEY = "message_key"
private const val RATINGS_BUTTON_KEY = "ratings_button_key"

class QzAlertDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(TITLE_KEY)
        val message = arguments?.getString(MESSAGE_KEY)
        // The value is a nullable Boolean: it is null when the fragment has no arguments, and
        // false when the key is missing.
        val displayRatingsButton = arguments?.getBoolean(RATINGS_BUTTON_KEY, false)
        // Back and outside touches do not close it; the fragment's own flag decides that for the
        // dialog. A null OK listener still dismisses.
        isCancelable = false
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
        // Comparing with true treats both null and false as "no ratings button".
        if (displayRatingsButton == true) {
            builder.setNeutralButton(
                getString(R.string.action_rate_app),
                { _: DialogInterface, _: Int -> UIHelper.rateThisApp(context) }
            )
        }
        return builder.create()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            context: Context,
            titleResourceId: Int,
            stringResourceId: Int,
            displayRatingsButton: Boolean
        ): QzAlertDialog {
            // The strings are resolved here with the caller's context, so the arguments hold plain
            // text rather than resource ids.
            val title = context.getString(titleResourceId)
            val message = context.getString(stringResourceId)
            return newInstance(title, message, displayRatingsButton)
        }

        @JvmStatic
        fun newInstance(
            title: String, message: String, displayRatingsButton: Boolean
        ): QzAlertDialog {
            val fragment = QzAlertDialog()
            val args = Bundle()
            args.putString(TITLE_KEY, title)
            args.putString(MESSAGE_KEY, message)
            args.putBoolean(RATINGS_BUTTON_KEY, displayRatingsButton)
            fragment.arguments = args
            return fragment
        }
    }
}
