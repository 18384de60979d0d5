package com.solrinix.genesis_core.view.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrinix.genesis_core.model.STKMstSizes;

import java.util.List;

/**
 * The sizes of a stock item in a spinner, each row showing "size - description" in the given text
 * view of the layout.
 */
public class SpSizesAdapter extends ArrayAdapter<STKMstSizes> {

    /** The flag the receiving screen passes (false) changes nothing in the list. */
    public SpSizesAdapter(Context context, int layout, int textViewId, List<STKMstSizes> sizes, boolean flag) {
        super(context, layout, textViewId, sizes);
        setDropDownViewResource(layout);
    }
}
