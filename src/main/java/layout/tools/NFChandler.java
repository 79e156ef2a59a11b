package layout.tools;

/**
 * Implemented by Layout or Fragment classes that use the NFC feature.
 */
public interface NFChandler {
    /**
     * Tells whether the implementing class is ready to handle NFC scans.
     *
     * @return true if NFC scans are allowed, false if not
     */
    boolean isEverythingReady();

    /**
     * Called when the product class changes.
     */
    void handleProductClassChange();

    /**
     * Handles an NFC readout.
     *
     * @param inputString is result of NFC readout
     */
    void handleNFC(String inputString);
}
