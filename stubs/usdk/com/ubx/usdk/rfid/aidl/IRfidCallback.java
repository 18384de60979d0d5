// Stands in for the Urovo handheld's RFID SDK (it ships with the device and is not available
// here), with just the members the app calls.
package com.ubx.usdk.rfid.aidl;

public interface IRfidCallback {

    /** A tag read: its EPC as hex, its CRC and the count of reads so far. */
    void onInventoryTag(String epc, String crc, int totalRead);

    /** The inventory burst ended. */
    void onInventoryTagEnd();
}
