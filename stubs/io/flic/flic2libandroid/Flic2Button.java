// Stand-in for the Flic 2 button library (io.flic.flic2libandroid): one Flic 2 button.
// A plain device stand-in, no Bluetooth: connecting only walks through the connection states, and
// presses come from simulatePress(boolean), the stand-in's input in place of the real hardware.
package io.flic.flic2libandroid;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A paired button, made by a scan of {@link Flic2Manager}. Listener callbacks are posted on the
 * manager's Handler.
 *
 * <p>Connection states returned by {@link #getConnectionState()}: 0 disconnected, 1 connecting,
 * 2 connected and starting, 3 connected and ready.
 */
public class Flic2Button {
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED_STARTING = 2;
    private static final int STATE_CONNECTED_READY = 3;

    private final Flic2Manager manager;
    private final String bdAddr;
    private final CopyOnWriteArrayList<Flic2ButtonListener> listeners = new CopyOnWriteArrayList<>();

    private volatile String name;
    private int connectionState = STATE_DISCONNECTED;
    /** Bumped by every connect and disconnect, so steps of an abandoned connection are dropped. */
    private int connectionAttempt = 0;

    Flic2Button(Flic2Manager manager, String bdAddr, String name) {
        this.manager = manager;
        this.bdAddr = bdAddr;
        this.name = name == null ? "" : name;
    }

    /** @return the Bluetooth address, e.g. "80:E4:DA:00:00:01" */
    public String getBdAddr() {
        return bdAddr;
    }

    /** @return the user-given name, "" when none was set; never null */
    public String getName() {
        return name;
    }

    /** Sets the user-given name; null is stored as "". */
    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** @return 0 disconnected, 1 connecting, 2 connected and starting, 3 connected and ready */
    public synchronized int getConnectionState() {
        return connectionState;
    }

    public void addListener(Flic2ButtonListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(Flic2ButtonListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts connecting: the state becomes 1 at once, then 2 with onConnect and 3 with onReady,
     * each step posted on the manager's Handler. Does nothing when a connection is already made
     * or pending, or when the button is no longer paired.
     */
    public void connect() {
        final int attempt;
        synchronized (this) {
            if (connectionState != STATE_DISCONNECTED || !manager.isPaired(this)) {
                return;
            }
            connectionState = STATE_CONNECTING;
            attempt = ++connectionAttempt;
        }
        manager.post(() -> {
            synchronized (this) {
                if (attempt != connectionAttempt) return;
                connectionState = STATE_CONNECTED_STARTING;
            }
            for (Flic2ButtonListener listener : listeners) {
                listener.onConnect(this);
            }
            manager.post(() -> {
                synchronized (this) {
                    if (attempt != connectionAttempt) return;
                    connectionState = STATE_CONNECTED_READY;
                }
                long now = System.currentTimeMillis();
                for (Flic2ButtonListener listener : listeners) {
                    listener.onReady(this, now);
                }
            });
        });
    }

    /**
     * Closes the connection or aborts a pending one: the state becomes 0 at once and, if it was
     * not 0 already, onDisconnect is posted to the listeners.
     */
    public void disconnectOrAbortPendingConnection() {
        synchronized (this) {
            connectionAttempt++;
            if (connectionState == STATE_DISCONNECTED) {
                return;
            }
            connectionState = STATE_DISCONNECTED;
        }
        manager.post(() -> {
            for (Flic2ButtonListener listener : listeners) {
                listener.onDisconnect(this);
            }
        });
    }

    /**
     * Stand-in input: presses this button as if by hand. Only a button in state 3 (connected and
     * ready) reports presses; otherwise nothing happens and false is returned.
     *
     * <p>The events are posted on the manager's Handler. A click gives down, up, then
     * onButtonClickOrHold(isClick=true); a hold gives down, onButtonClickOrHold(isHold=true), then
     * up. wasQueued and lastQueued are always false, as the press is live.
     *
     * @param hold true for a hold, false for a click
     * @return whether the press was reported
     */
    public boolean simulatePress(final boolean hold) {
        if (getConnectionState() != STATE_CONNECTED_READY) {
            return false;
        }
        manager.post(() -> {
            long downTime = System.currentTimeMillis();
            for (Flic2ButtonListener listener : listeners) {
                listener.onButtonUpOrDown(this, false, false, downTime, false, true);
            }
            if (hold) {
                long holdTime = System.currentTimeMillis();
                for (Flic2ButtonListener listener : listeners) {
                    listener.onButtonClickOrHold(this, false, false, holdTime, false, true);
                }
                long upTime = System.currentTimeMillis();
                for (Flic2ButtonListener listener : listeners) {
                    listener.onButtonUpOrDown(this, false, false, upTime, true, false);
                }
            } else {
                long upTime = System.currentTimeMillis();
                for (Flic2ButtonListener listener : listeners) {
                    listener.onButtonUpOrDown(this, false, false, upTime, true, false);
                }
                long clickTime = System.currentTimeMillis();
                for (Flic2ButtonListener listener : listeners) {
                    listener.onButtonClickOrHold(this, false, false, clickTime, true, false);
                }
            }
        });
        return true;
    }

    /** Used by a scan: a freshly paired button is connected and ready. */
    synchronized void markConnectedReady() {
        connectionAttempt++;
        connectionState = STATE_CONNECTED_READY;
    }

    /** Used by {@link Flic2Manager#forgetButton}: disconnects, then tells listeners onUnpaired. */
    void unpair() {
        disconnectOrAbortPendingConnection();
        manager.post(() -> {
            for (Flic2ButtonListener listener : listeners) {
                listener.onUnpaired(this);
            }
        });
    }

    @Override
    public String toString() {
        return "Flic2Button(" + bdAddr + (name.isEmpty() ? "" : ", \"" + name + "\"") + ")";
    }
}
