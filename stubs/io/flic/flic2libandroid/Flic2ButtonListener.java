// Stand-in for the Flic 2 button library (io.flic.flic2libandroid): the button event listener.
// A plain device stand-in, no Bluetooth. Every method does nothing unless overridden.
package io.flic.flic2libandroid;

/**
 * Receives events of one {@link Flic2Button}. Register it with {@link Flic2Button#addListener}.
 * Events are delivered on the Handler given to {@link Flic2Manager#initAndGetInstance}.
 */
public abstract class Flic2ButtonListener {

    public Flic2ButtonListener() {
    }

    /**
     * A press ended up as a click or a hold.
     *
     * @param wasQueued  whether the press happened while the button was not connected
     * @param lastQueued whether this is the last of the queued presses
     * @param timestamp  time of the press, in milliseconds
     */
    public void onButtonClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued,
                                    long timestamp, boolean isClick, boolean isHold) {
    }

    /** The button went down or came up. */
    public void onButtonUpOrDown(Flic2Button button, boolean wasQueued, boolean lastQueued,
                                 long timestamp, boolean isUp, boolean isDown) {
    }

    /** A connection to the button was made; it is not ready for events yet. */
    public void onConnect(Flic2Button button) {
    }

    /** The connection was lost, closed, or a pending connection was aborted. */
    public void onDisconnect(Flic2Button button) {
    }

    /** The connection is ready; button events now arrive. */
    public void onReady(Flic2Button button, long timestamp) {
    }

    /** The button was forgotten and is no longer paired. */
    public void onUnpaired(Flic2Button button) {
    }
}
