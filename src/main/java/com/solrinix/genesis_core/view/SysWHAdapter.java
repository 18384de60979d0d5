package com.solrinix.genesis_core.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrinix.genesis_core.model.SYSWH;

import java.util.List;

/**
 * Warehouses in a spinner, each row showing "code - name" in the given text view of the layout.
 */
public class SysWHAdapter extends ArrayAdapter<SYSWH> {

    public SysWHAdapter(Context context, int layout, int textViewId, List<SYSWH> warehouses) {
        super(context, layout, textViewId, warehouses);
        setDropDownViewResource(layout);
    }
}
