package com.solrinix.genesis_core.control;

import android.util.SparseArray;

/**
 * The outcome of an action that runs in the background, such as signing out: a status at key 0
 * and a message at key 1, or the error that stopped it.
 */
public interface ActionListenerCallback {
    void onActionComplete(SparseArray<String> actionRes);

    void onActionError(Throwable e);
}
