// Stand-in for the Flic 2 button library (io.flic.flic2libandroid): the button manager.
// A plain device stand-in, no Bluetooth: a scan "finds" one new stand-in button, and paired
// buttons are kept in memory for the life of the process only.
package io.flic.flic2libandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide manager of paired buttons. All callbacks (scan and button listeners) are posted on
 * the Handler given to {@link #initAndGetInstance(Context, Handler)}.
 */
public class Flic2Manager {
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_SCAN_ALREADY_RUNNING = 1;

    private static final String ADDRESS_PREFIX = "80:E4:DA";

    private static Flic2Manager instance;

    private final Handler handler;
    private final List<Flic2Button> buttons = new ArrayList<>();
    private int buttonsMade = 0;
    /** Token of the scan in progress, null when none; stopScan clears it so pending steps stop. */
    private Object currentScan;

    private Flic2Manager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Creates the manager on the first call and returns it; later calls return the same manager
     * and keep the first Handler.
     *
     * @param context any context of the app
     * @param handler the Handler on whose thread all callbacks are delivered; null means the main
     *                thread
     */
    public static synchronized Flic2Manager initAndGetInstance(Context context, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            instance = new Flic2Manager(handler != null ? handler : new Handler(Looper.getMainLooper()));
        }
        return instance;
    }

    /**
     * @return the manager made by {@link #initAndGetInstance(Context, Handler)}
     * @throws IllegalStateException when initAndGetInstance has not been called yet
     */
    public static synchronized Flic2Manager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Flic2Manager.initAndGetInstance has not been called");
        }
        return instance;
    }

    /** @return a snapshot of the paired buttons, in pairing order */
    public synchronized List<Flic2Button> getButtons() {
        return new ArrayList<>(buttons);
    }

    /** @return the paired button with this Bluetooth address, or null */
    public synchronized Flic2Button getButtonByBdAddr(String bdAddr) {
        for (Flic2Button button : buttons) {
            if (button.getBdAddr().equals(bdAddr)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Starts a scan that finds one new stand-in button. On the Handler, in order: onDiscovered
     * with its address, onConnected, then onComplete(0, 0, button) with the button paired (in
     * {@link #getButtons()}) and connected. If a scan is already running, the new callback gets
     * only onComplete(1, 0, null) and the running scan goes on.
     */
    public void startScan(final Flic2ScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        final Object scan = new Object();
        synchronized (this) {
            if (currentScan != null) {
                post(() -> callback.onComplete(RESULT_SCAN_ALREADY_RUNNING, 0, null));
                return;
            }
            currentScan = scan;
        }
        post(() -> {
            final String bdAddr;
            synchronized (this) {
                if (currentScan != scan) return;
                buttonsMade++;
                bdAddr = String.format(Locale.ROOT, "%s:%02X:%02X:%02X", ADDRESS_PREFIX,
                        (buttonsMade >> 16) & 0xff, (buttonsMade >> 8) & 0xff, buttonsMade & 0xff);
            }
            callback.onDiscovered(bdAddr);
            post(() -> {
                synchronized (this) {
                    if (currentScan != scan) return;
                }
                callback.onConnected();
                post(() -> {
                    final Flic2Button button;
                    synchronized (this) {
                        if (currentScan != scan) return;
                        currentScan = null;
                        button = new Flic2Button(this, bdAddr, "Flic " + bdAddr.substring(ADDRESS_PREFIX.length() + 1));
                        button.markConnectedReady();
                        buttons.add(button);
                    }
                    callback.onComplete(RESULT_SUCCESS, 0, button);
                });
            });
        });
    }

    /** Cancels the scan in progress, if any; its callback gets no further calls. */
    public synchronized void stopScan() {
        currentScan = null;
    }

    /**
     * Unpairs the button: it leaves {@link #getButtons()}, is disconnected (onDisconnect if it
     * was not disconnected), and its listeners get onUnpaired. A button not paired is ignored.
     */
    public void forgetButton(Flic2Button button) {
        synchronized (this) {
            if (button == null || !buttons.remove(button)) {
                return;
            }
        }
        button.unpair();
    }

    /** @return a readable text for a scan result code given to onComplete */
    public static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case RESULT_SUCCESS:
                return "Success";
            case RESULT_SCAN_ALREADY_RUNNING:
                return "A scan is already running";
            default:
                return "Unknown error (" + errorCode + ")";
        }
    }

    synchronized boolean isPaired(Flic2Button button) {
        return buttons.contains(button);
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }
}
