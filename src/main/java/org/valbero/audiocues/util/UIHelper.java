/*
 * Shows user messages either as long toasts or as long snackbars styled with the app's colors and
 * a dismiss action, and opens the app's store page. Every snackbar overload passes through
 * configureSnackbar before show, so all snackbars share one look.
 */
package org.valbero.audiocues.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import org.valbero.audiocues.R;

public class UIHelper {

    public static final String AMAZON_APP_URL = "amzn://apps/android?";
    public static final String AMAZON_WEB_URL = "https://www.amazon.com/gp/mas/dl/android?p=";
    public static final String PLAY_APP_URL = "market://details?id=";
    public static final String PLAY_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Colors are resolved from the layout's context so the current theme's resources apply.
     */
    public static void configureSnackbar(Snackbar snackbar, CoordinatorLayout layout) {
        int backColor = ContextCompat.getColor(layout.getContext(), R.color.snackbar_background);
        int textColor = ContextCompat.getColor(layout.getContext(), R.color.snackbar_text);
        int textActionColor = ContextCompat.getColor(layout.getContext(), R.color.snackbar_action_text);
        // The empty click handler is there only to make the dismiss button appear; Snackbar closes
        // itself when its action is tapped.
        snackbar
                .setTextColor(textColor)
                .setActionTextColor(textActionColor)
                .setBackgroundTint(backColor)
                .setAction(R.string.dismiss, v -> {
                });

        // From Android Q on, the snackbar is kept at the bottom edge instead of being lifted above
        // the gesture navigation inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            snackbar.setGestureInsetBottomIgnored(true);
        }
    }

    public static void displayUserMessage(Context ctx, int resId) {
        Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void displayUserMessage(Context ctx, String message) {
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void displayUserMessage(CoordinatorLayout layout, int resId) {
        Snackbar snackbar = Snackbar.make(layout, resId, Snackbar.LENGTH_LONG);
        configureSnackbar(snackbar, layout);
        snackbar.show();
    }

    public static void displayUserMessage(CoordinatorLayout layout, int resId, Snackbar.Callback callback) {
        // The callback is added before show so it receives the shown and dismissed events.
        Snackbar snackbar = Snackbar.make(layout, resId, Snackbar.LENGTH_LONG).addCallback(callback);
        configureSnackbar(snackbar, layout);
        snackbar.show();
    }

    public static void displayUserMessage(CoordinatorLayout layout, String message) {
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
        configureSnackbar(snackbar, layout);
        snackbar.show();
    }

    /**
     * Tries the store app's market URL first and falls back to the store's web page when no
     * activity can handle it.
     */
    public static void rateThisApp(final Context ctx) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UIHelper.PLAY_APP_URL + "org.valbero.audiocues")));
        } catch (ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UIHelper.PLAY_WEB_URL + "org.valbero.audiocues")));
        }
    }
}
