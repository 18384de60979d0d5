package com.solrinix.genreceiving.control;

/**
 * Hands out the app's RFID reader. The handhelds carry the Urovo reader, so this is
 * always {@link UrovoRfidScanner}.
 */
public final class RfidScannerFactory {

    private RfidScannerFactory() {
    }

    public static RfidReaderScanner getInstance() {
        return UrovoRfidScanner.getInstance();
    }
}
