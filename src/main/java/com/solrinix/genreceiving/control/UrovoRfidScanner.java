package com.solrinix.genreceiving.control;

import android.content.Context;
import android.util.Log;

import com.ubx.usdk.RFIDSDKManager;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RfidReaderScanner} implementation backed by the Urovo RFID SDK,
 * using the device's onboard UHF module.
 */
public class UrovoRfidScanner implements RfidReaderScanner {

    private static final String TAG = "UrovoRfidScanner";

    /** Seconds the reader stays in inventory per trigger. */
    private static final int SCAN_BURST_SECONDS = 3;

    /** Same EPC seen again within this window is ignored; older reads clear the guard. */
    private static final long DUPLICATE_READ_WINDOW_MS = 1500L;

    /**
     * One shared reader wrapper per process; getInstance is synchronized so two threads cannot
     * each create one.
     */
    private static UrovoRfidScanner instance;

    private RfidManager rfidManager;
    private OnRfidScan listener;

    private String lastTag = "";
    private long lastReadAtMs = 0L;

    private UrovoRfidScanner() {
        // Singleton - use getInstance()
    }

    public static synchronized UrovoRfidScanner getInstance() {
        if (instance == null) {
            instance = new UrovoRfidScanner();
        }
        return instance;
    }

    @Override
    public void setListener(OnRfidScan listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public boolean isConnected() {
        try {
            return rfidManager != null && rfidManager.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized void connect(Context context) {
        // Returning early keeps the callback from being registered twice on a reader that is
        // already open.
        if (isConnected()) {
            return;
        }
        try {
            // Reuse the reader straight away when the SDK is already initialised
            // and connected, without waiting for the async init callback.
            RfidManager existing = RFIDSDKManager.getInstance().getRfidManager();
            if (existing != null && existing.isConnected()) {
                existing.registerCallback(rfidCallback);
                existing.setBeepEnable(true);
                disableInventoryRssiLimit(existing);
                rfidManager = existing;
                Log.i(TAG, "UROVO RFID reader already connected, reusing");
                return;
            }

            // Otherwise (re-)initialise the SDK and pick up the reader once it is open.
            RFIDSDKManager.getInstance().init(context.getApplicationContext(), isSuccess -> {
                if (!isSuccess) {
                    Log.w(TAG, "UROVO RFID module failed to open");
                    return;
                }
                try {
                    // The field is assigned only after the callback is registered and the RSSI
                    // limit is reset, so the other methods never see a reader that is half set up.
                    RfidManager rfidManager = RFIDSDKManager.getInstance().getRfidManager();
                    if (rfidManager == null) {
                        Log.i(TAG, "No onboard UHF RFID module found");
                        return;
                    }
                    rfidManager.registerCallback(rfidCallback);
                    rfidManager.setBeepEnable(true);
                    disableInventoryRssiLimit(rfidManager);
                    this.rfidManager = rfidManager;
                    Log.i(TAG, "UROVO RFID reader connected");
                } catch (Exception e) {
                    Log.w(TAG, "Error finishing RFID connect after init", e);
                    // Leaving the field null makes every other method a no-op, and a later connect
                    // will try init again.
                    this.rfidManager = null;
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "RFID reader unavailable, continuing without it", e);
            this.rfidManager = null;
        }
    }

    /**
     * Make sure nothing filters the inventory by signal strength: when the reader
     * supports an RSSI limit, it is reset to 0 so weaker tag reads are not dropped.
     */
    private void disableInventoryRssiLimit(RfidManager manager) {
        try {
            if (manager.isSupportInventoryRssiLimit()) {
                int previous = manager.getInventoryRssiLimit();
                // Errors are logged and swallowed so a reader without this setting still connects.
                manager.setInventoryRssiLimit(0);
                Log.i(TAG, "RFID RSSI limit was " + previous + ", reset to 0 (no filtering)");
            }
        } catch (Exception e) {
            Log.w(TAG, "Error resetting RFID RSSI limit", e);
        }
    }

    @Override
    public synchronized void triggerScan() {
        if (rfidManager == null) {
            return;
        }
        try {
            // Auto-stop after a short burst and report through the callback.
            rfidManager.startInventoryWithTimeout(SCAN_BURST_SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "Error starting RFID scan burst", e);
        }
    }

    @Override
    public synchronized void stopScan() {
        if (rfidManager == null) {
            return;
        }
        try {
            rfidManager.stopInventory();
        } catch (Exception e) {
            Log.w(TAG, "Error stopping RFID scan burst", e);
        }
    }

    @Override
    public synchronized void disconnect() {
        if (rfidManager == null) {
            return;
        }
        try {
            rfidManager.stopInventory();
            rfidManager.unregisterCallback(rfidCallback);
        } catch (Exception e) {
            Log.w(TAG, "Error disconnecting RFID reader", e);
        } finally {
            // This runs even if stopInventory throws, so the next connect always starts from
            // scratch.
            rfidManager = null;
        }
    }

    @Override
    public synchronized void setEpcFilter(List<String> epcs) {
        if (rfidManager == null) {
            return;
        }
        try {
            List<String> hexEpcs = new ArrayList<>();
            if (epcs != null) {
                for (String epc : epcs) {
                    if (epc != null && !epc.isEmpty()) {
                        // Null and empty EPCs are skipped. The remaining EPCs go through the
                        // reverse of hexToAscii, so the filter matches the same text the listener
                        // receives, e.g. "AB" becomes "4142".
                        hexEpcs.add(asciiToHex(epc));
                    }
                }
            }
            // Match type 1 with the hex-encoded EPCs.
            rfidManager.setInventoryMatchData(1, hexEpcs);
        } catch (Exception e) {
            Log.w(TAG, "Error setting RFID EPC filter", e);
        }
    }

    private void notifyTag(String tag, String device) {
        if (tag == null || tag.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Only the SAME tag read again almost immediately is ignored (double
        // trigger-press). Once a different tag shows up, any tag may be reported
        // again at once.
        if (tag.equals(lastTag) && (now - lastReadAtMs) < DUPLICATE_READ_WINDOW_MS) {
            return;
        }
        lastTag = tag;
        lastReadAtMs = now;
        // Reads that arrive while no listener is set still update the duplicate guard.
        if (listener != null) {
            listener.onRfidScan(tag, device);
        }
    }

    /**
     * Converts the SDK's hex EPC into ASCII: decode byte pairs as character codes,
     * stop at a zero byte, then trim.
     */
    private String hexToAscii(String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // A trailing odd character is ignored. A pair that is not hex throws
        // NumberFormatException. For example, "41420043" decodes to "AB" because decoding stops at
        // the 00 byte.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int code = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (code == 0) {
                break;
            }
            out.append((char) code);
        }
        // Trimming drops padding spaces, so a padded EPC compares equal in notifyTag.
        return out.toString().trim();
    }

    private String asciiToHex(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value.getBytes()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private final IRfidCallback rfidCallback = new IRfidCallback() {
        @Override
        public void onInventoryTag(final String epc, final String crc, final int totalRead) {
            // The SDK reports the EPC hex-encoded: decode it to ASCII.
            final String tag = hexToAscii(epc);
            Log.d(TAG, "Scanned tag EPC=" + epc + " decoded=\"" + tag + "\"");
            // This reader has no device name to report, so null is passed.
            notifyTag(tag, null);
        }

        @Override
        public void onInventoryTagEnd() {
            // Burst finished - actual reads are reported through onInventoryTag.
        }
    };
}
