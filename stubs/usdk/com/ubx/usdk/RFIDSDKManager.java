// Stands in for the Urovo handheld's RFID SDK (it ships with the device and is not available
// here), with just the members the app calls.
package com.ubx.usdk;

import android.content.Context;

import com.ubx.usdk.rfid.RfidManager;

public class RFIDSDKManager {

    /** Told whether the RFID module opened. */
    public interface InitListener {
        void onInit(boolean isSuccess);
    }

    private static RFIDSDKManager instance;

    private volatile RfidManager rfidManager;

    public static synchronized RFIDSDKManager getInstance() {
        if (instance == null) {
            instance = new RFIDSDKManager();
        }
        return instance;
    }

    /** Opens the reader at once and reports success. */
    public void init(Context context, InitListener listener) {
        synchronized (this) {
            if (rfidManager == null) {
                rfidManager = new RfidManager();
            }
        }
        listener.onInit(true);
    }

    /** The reader, or null until init succeeded. */
    public RfidManager getRfidManager() {
        return rfidManager;
    }
}
