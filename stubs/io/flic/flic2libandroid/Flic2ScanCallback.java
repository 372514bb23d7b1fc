// Stand-in for the Flic 2 button library (io.flic.flic2libandroid): the scan-wizard callback as
// the app implements it. A plain device stand-in, no Bluetooth.
package io.flic.flic2libandroid;

/**
 * Progress of a scan started with {@link Flic2Manager#startScan(Flic2ScanCallback)}. All methods are
 * called on the Handler given to {@link Flic2Manager#initAndGetInstance}.
 */
public interface Flic2ScanCallback {
    /** The system asks the user to accept a pairing request (this stand-in never needs one). */
    void onAskToAcceptPairRequest();

    /**
     * The scan has ended.
     *
     * @param result 0 on success, otherwise a code for {@link Flic2Manager#errorCodeToString(int)}
     * @param error  a sub-code for the failure, 0 when there is none
     * @param button the newly paired button on success, otherwise null
     */
    void onComplete(int result, int error, Flic2Button button);

    /** The discovered button has been connected and pairing is under way. */
    void onConnected();

    /** A new button with the given Bluetooth address was found. */
    void onDiscovered(String bdAddr);

    /** A button that is already paired was found (this stand-in always finds new ones). */
    void onDiscoveredAlreadyPairedButton(Flic2Button button);
}
