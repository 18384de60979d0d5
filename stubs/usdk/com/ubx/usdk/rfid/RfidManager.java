// Stands in for the Urovo handheld's RFID SDK (it ships with the device and is not available
// here), with just the members the app calls.
package com.ubx.usdk.rfid;

import com.ubx.usdk.rfid.aidl.IRfidCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A reader that is always connected. Each inventory burst reports, on a background thread,
 * the hex EPCs listed in the system property usdk.rfid.tags (comma-separated), in order,
 * skipping those the match filter rejects, then ends.
 */
public class RfidManager {

    private final List<IRfidCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile List<String> matchEpcs = Collections.emptyList();
    /** Bumped by every start and stop; a burst runs only while it holds the current value. */
    private volatile int burst;

    public boolean isConnected() {
        return true;
    }

    public void registerCallback(IRfidCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(IRfidCallback callback) {
        callbacks.remove(callback);
    }

    public void setBeepEnable(boolean enable) {
    }

    public boolean isSupportInventoryRssiLimit() {
        return false;
    }

    public int getInventoryRssiLimit() {
        return 0;
    }

    public void setInventoryRssiLimit(int limit) {
    }

    /** Only EPCs equal (ignoring case) to one in the list pass; an empty list lets all pass. */
    public void setInventoryMatchData(int type, List<String> hexEpcs) {
        if (type == 1 && hexEpcs != null && !hexEpcs.isEmpty()) {
            matchEpcs = new ArrayList<>(hexEpcs);
        } else {
            matchEpcs = Collections.emptyList();
        }
    }

    public void startInventoryWithTimeout(int seconds) {
        final int id;
        synchronized (this) {
            id = ++burst;
        }
        Thread thread = new Thread(() -> runBurst(id), "usdk-rfid-inventory");
        thread.setDaemon(true);
        thread.start();
    }

    public void stopInventory() {
        synchronized (this) {
            burst++;
        }
    }

    private void runBurst(int id) {
        int totalRead = 0;
        for (String epc : configuredTags()) {
            if (burst != id) {
                break;
            }
            if (!passesMatch(epc)) {
                continue;
            }
            totalRead++;
            for (IRfidCallback callback : callbacks) {
                callback.onInventoryTag(epc, "0000", totalRead);
            }
        }
        for (IRfidCallback callback : callbacks) {
            callback.onInventoryTagEnd();
        }
    }

    private boolean passesMatch(String epc) {
        List<String> match = matchEpcs;
        if (match.isEmpty()) {
            return true;
        }
        for (String m : match) {
            if (epc.equalsIgnoreCase(m)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> configuredTags() {
        List<String> tags = new ArrayList<>();
        String value = System.getProperty("usdk.rfid.tags");
        if (value == null) {
            return tags;
        }
        for (String part : value.split(",")) {
            String tag = part.trim();
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        return tags;
    }
}
