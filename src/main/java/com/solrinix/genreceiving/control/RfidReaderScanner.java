package com.solrinix.genreceiving.control;

import android.content.Context;

import java.util.List;

/**
 * An RFID reader that scans tags in short bursts and reports each tag read to a listener.
 */
public interface RfidReaderScanner {

    /** Sets the listener that receives each tag read. */
    void setListener(OnRfidScan listener);

    /** Removes the listener; later reads are not reported. */
    void clearListener();

    /** Returns true when the reader is open and ready to scan. */
    boolean isConnected();

    /** Opens the reader, doing nothing when it is already connected. */
    void connect(Context context);

    /** Starts a scan burst. */
    void triggerScan();

    /** Stops the running scan burst. */
    void stopScan();

    /** Stops scanning and releases the reader. */
    void disconnect();

    /** Restricts scans to the given EPCs; an empty list removes the restriction. */
    void setEpcFilter(List<String> epcs);

    /** Receives the tags the reader reads. */
    interface OnRfidScan {
        /** Called with the tag read and the reader's device name (null when it has none). */
        void onRfidScan(String tag, String device);
    }
}
