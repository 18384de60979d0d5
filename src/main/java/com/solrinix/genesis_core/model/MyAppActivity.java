package com.solrinix.genesis_core.model;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.view.BoldDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every screen: the busy indicator, message dialogs, the sign-in guard and the
 * handheld's barcode scanner, whose scans arrive as broadcasts while the screen is in front.
 */
public class MyAppActivity extends ComponentActivity {

    /** The broadcast the Urovo scanner sends for each decoded barcode. */
    public static final String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA";
    public static final String SCAN_DATA = "barcode_string";
    public static final String SCAN_TYPE = "barcodeType";

    /** Receives the decoded text of a scan and the barcode type. */
    public interface OnScanListener {
        void onScan(String data, String type);
    }

    private OnScanListener scanListener;
    private Dialog statusDialog;
    private TextView statusText;
    private final List<Dialog> dialogs = new ArrayList<>();

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(SCAN_DATA);
            if (scanListener != null && data != null) {
                scanListener.onScan(data.trim(), String.valueOf(intent.getByteExtra(SCAN_TYPE, (byte) 0)));
            }
        }
    };

    /** Sends the user to signInPage when nobody is signed in. */
    public void Binding(Class<?> signInPage) {
        if (new LOCAL_SESSION(this).USERCODE.isEmpty()) {
            startActivity(new Intent(this, signInPage));
            finish();
        }
    }

    /** No screen of this app sends or reads an MQTT message, so there is nothing to connect. */
    public void IniMQTT() {
    }

    public void setOnScanListner(OnScanListener listener) {
        scanListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(SCAN_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scanReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    public void loadStatus_Controls() {
        if (statusDialog == null) {
            statusDialog = new BoldDialog(this, Gravity.CENTER);
            statusDialog.setContentView(R.layout.dialog_status);
            statusDialog.setCancelable(false);
            statusText = statusDialog.findViewById(R.id.txtStatus);
        }
    }

    /** Shows the busy indicator with the message, or hides it. */
    public void StatusView(boolean show, String message) {
        if (show) {
            loadStatus_Controls();
            statusText.setText(Utils.fromHtml(message));
            if (!statusDialog.isShowing() && !isFinishing()) {
                statusDialog.show();
            }
        } else if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
    }

    /** Changes the busy indicator's message; may be called from a background thread. */
    public void publishStatus(String message) {
        runOnUiThread(() -> {
            if (statusText != null) {
                statusText.setText(Utils.fromHtml(message));
            }
        });
    }

    private void show(Dialog dialog) {
        dialogs.add(dialog);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void ErrorDialog(String message) {
        show(Utils.MessageDialog(this, "Error", message, 1));
    }

    public void SuccessDialog(String message) {
        show(Utils.MessageDialog(this, "Success", message, 0));
    }

    public void FatalError(String message, boolean cancelable) {
        FatalError("Error", message, cancelable);
    }

    /** An error dialog titled with the code; cancelable says whether back or a tap outside closes it. */
    public void FatalError(String code, String message, boolean cancelable) {
        Dialog dialog = Utils.MessageDialog(this, code, message, 1);
        dialog.setCancelable(cancelable);
        show(dialog);
    }

    /** Closes the message dialogs this screen opened. */
    public void CloseDialogs() {
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }
}
