package com.solrinix.genesis_core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title, placed on the screen by gravity. Its content comes from setContentView.
 */
public class BoldDialog extends Dialog {

    public BoldDialog(Context context, int gravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setGravity(gravity);
        }
    }
}
