/*
 * Runs the receiving screen for one GRV. On creation it binds the views, and SetupPage loads the
 * GRV header from the local database; if the header is missing there, it fetches the header,
 * detail lines, sizes and purchase-order lines from the server, stores them and seeds the local
 * trolley table. A typed code or a hardware scan goes to ScanRecords, then to EditItem or
 * StockBrowser; the quantity dialog ends in ValidateTrolleyStock, which writes the trolley row and
 * calls RefreshMethod to redraw the list and totals. SaveRecord copies trolley quantities onto the
 * GRV detail rows, posts everything to the server, then clears the stored document keys and the
 * trolley. Background work runs on RxJava io threads, results come back on the main thread, and
 * HEADER, session, sDB and resultItems are shared between them.
 */
package com.solrinix.genreceiving.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.STKGRVDSizes;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.StockItemAdapter;
import com.solrinix.genesis_core.view.widget.SpSizesAdapter;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;
import com.solrinix.genreceiving.control.LocalUtils;
import com.solrinix.genreceiving.control.RfidReaderScanner;
import com.solrinix.genreceiving.control.RfidScannerFactory;
import com.solrinix.genreceiving.control.SQLliteDB;
import com.solrinix.genreceiving.view.widget.RecyclerTrolleyAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveActivity extends MyAppActivity {

    /**
     * Name of the system property that readScanHeadKeyList reads. Its value is a list of keys,
     * which isRfidScanModeActive searches for the trigger code as text.
     */
    private static final String SCAN_HEAD_KEY_PROPERTY = "persist-persist.sys.scan.key";
    /**
     * Key code of the hardware scan trigger handled in onKeyDown and onKeyUp. Its text form "523"
     * is what isRfidScanModeActive looks for in the property value.
     */
    private static final int KEYCODE_UROVO_SCAN_TRIGGER = 523;
    /**
     * How long scanRfidForQuantity waits for the first tag before it reports a count of 0.
     */
    private static final long RFID_SCAN_TIMEOUT_MS = 3300L;
    /**
     * Quiet period after the latest tag before scanRfidForQuantity reports its count. Each new tag
     * restarts this period, so a steady stream of reads delays the result.
     */
    private static final long RFID_DEBOUNCE_MS = 900L;
    /**
     * Set to this in onCreate and then used as the Context for dialogs, sessions and intents, and
     * to finish the screen. It is null until onCreate runs, so nothing that uses it may run
     * earlier.
     */
    private MyAppActivity curActivity = null;
    /**
     * Header title. It shows "Receiving" at first and "GRV: " plus the header number once
     * RefreshMethod has a header.
     */
    TextView txtLogo;
    //TEXTVIEW
    private TextView txtTotal, txtTotalVal, MessageEmpty;
    /**
     * Stock code entry. Enter or Search starts ScanRecords; the field is cleared when a stock is
     * picked and takes focus again after each refresh, so the next scan lands here.
     */
    private TextInputEditText edtStockcode;
    //BUTTON
    private Button btnSave, activeEditItemScanButton;
    //QUERY
    private String query = "";
    //SWIPE
    private SwipeRefreshLayout swipeRefreshLayout;
    //LISTVIEW
    private RecyclerView listDoc;
    //VIEW
    private View EmptyView;
    //SQLLITE
    private SQLliteDB sDB;
    //BROWSER
    private BoldDialog dialog_browser;
    //LOCAL SESSION
    private LOCAL_SESSION session;
    //HEADER
    private STKGRVHeader HEADER;
    /**
     * Trolley rows from the latest RefreshMethod, newest first. The adapter's click positions
     * index into this list, and SaveRecord sends exactly these rows, so it has to be refreshed
     * after every trolley write for a save to carry the change.
     */
    private List<TrolleyItem> resultItems = new ArrayList<>();

    //ESCAPE A VALUE FOR USE INSIDE A QUOTED SQL LITERAL
    private static String sqlQuote(String value) {
        // String.valueOf turns a null into the text "null". Doubling each single quote keeps the
        // value inside a quoted SQL literal: O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The Bluetooth connect and scan runtime permissions exist only from API level S, so older
     * devices return at once. Only the permissions not yet granted are requested, and the request
     * is skipped when none are missing. warmUpRfidConnection calls connect right after this
     * without waiting for the user's answer.
     */
    private void ensureRfidPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        String[] required = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        List<String> missing = new ArrayList<>();
        for (String permission : required) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (!missing.isEmpty()) {
            Utils.workPermissions(this, missing.toArray(new String[0]));
        }
    }

    /**
     * Called from onResume. It pairs with the clearListener and disconnect calls in onPause, so
     * the reader is connected while the screen is in the foreground.
     */
    private void warmUpRfidConnection() {
        ensureRfidPermissions();
        RfidScannerFactory.getInstance().connect(curActivity);
    }

    /**
     * Tries two reflective reads of the same property. A non-empty value from the device's
     * DeviceManager getSettingProperty wins; an empty value or any exception there falls through
     * to the hidden android.os.SystemProperties.get. The second read returns its value as is,
     * which may be empty, or null when reflection fails.
     */
    @Nullable
    private String readScanHeadKeyList() {
        try {
            Class<?> managerClass = Class.forName("android.device.DeviceManager");
            Object manager = managerClass.getDeclaredConstructor().newInstance();
            Method getSettingProperty = managerClass.getMethod("getSettingProperty", String.class, String.class);
            String value = (String) getSettingProperty.invoke(manager, SCAN_HEAD_KEY_PROPERTY, "");
            // An empty first result is not returned, so the SystemProperties fallback still gets
            // its chance.
            if (value != null && !value.isEmpty()) {
                return value;
            }
        } catch (Exception ignored) {
        }

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            // get is static, so invoke receives null as its target object.
            return (String) get.invoke(null, SCAN_HEAD_KEY_PROPERTY, "");
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The RFID mode counts as active when the property has a value that does not contain the text
     * "523". For example, "520,521" gives true, "520,523" gives false, and a null or empty value
     * gives false. The test is a substring match, so "5230" also counts as containing the code.
     */
    private boolean isRfidScanModeActive() {
        String keyList = readScanHeadKeyList();
        if (keyList == null || keyList.isEmpty()) {
            return false;
        }
        return !keyList.contains("523");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled (repeat count 0), so holding the key does not start
        // repeated scans.
        if (keyCode == KEYCODE_UROVO_SCAN_TRIGGER && event.getRepeatCount() == 0) {
            // The click goes to the scan button of the open quantity dialog. That button is
            // disabled while a scan runs, so the enabled check keeps a second press from starting
            // an overlapping scan.
            if (isRfidScanModeActive() && activeEditItemScanButton != null && activeEditItemScanButton.isEnabled()) {
                activeEditItemScanButton.performClick();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases of the trigger are consumed under the same conditions as the press, except that
        // the enabled state is not checked, so the release also stays away from the default
        // handling during a scan.
        if (keyCode == KEYCODE_UROVO_SCAN_TRIGGER && isRfidScanModeActive() && activeEditItemScanButton != null) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Counts distinct, trimmed tag ids and passes the count to onComplete on the main thread. With
     * no connection it reports 0 at once. Otherwise each tag restarts a debounce timer, and the
     * count is reported when the tags stop. Example: tags at 100, 400 and 700 ms, with one id read
     * twice, report 3 at about 1600 ms. With no tag within RFID_SCAN_TIMEOUT_MS, 0 is reported.
     */
    private void scanRfidForQuantity(IntConsumer onComplete) {
        if (!RfidScannerFactory.getInstance().isConnected()) {
            onComplete.accept(0);
            return;
        }

        // A synchronized set lets the listener add ids from whatever thread the reader calls it
        // on, while the main-looper runnables read the size.
        Set<String> scannedUids = Collections.synchronizedSet(new HashSet<>());
        // Both timers post to the main looper, so onComplete can touch dialog views directly.
        Handler handler = new Handler(Looper.getMainLooper());
        RfidReaderScanner.OnRfidScan listener = (tagId, rssi) -> {
            // Null or blank ids are skipped and do not restart the debounce timer.
            if (tagId == null || tagId.trim().isEmpty()) {
                return;
            }
            scannedUids.add(tagId.trim());
            // This clears every pending runnable on this handler, both the previous debounce and
            // the first-tag timeout. After the first tag, only the debounce can report.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                // The listener is removed before the result goes out, so late reads cannot change
                // a count that has already been reported.
                RfidScannerFactory.getInstance().clearListener();
                onComplete.accept(scannedUids.size());
            }, RFID_DEBOUNCE_MS);
        };

        RfidScannerFactory.getInstance().setListener(listener);
        RfidScannerFactory.getInstance().triggerScan();

        // Runs only if no tag has arrived, since the first tag removes this runnable. The empty
        // check covers the case where the run starts just as a tag lands.
        handler.postDelayed(() -> {
            if (scannedUids.isEmpty()) {
                RfidScannerFactory.getInstance().clearListener();
                onComplete.accept(0);
            }
        }, RFID_SCAN_TIMEOUT_MS);
    }

    //LAUNCH ACTIVITY
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Handles results from TrolleyItemSubsActivity. The launcher is created as a field
                // so that it is registered before the activity starts, which
                // registerForActivityResult requires. Extras are parsed only for RESULT_OK with
                // data; the refresh and the re-enabling of the save button at the end run for
                // every result, including a cancel.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The session is read again from storage so that values changed while the
                        // launched screen ran are picked up.
                        session = new LOCAL_SESSION(curActivity);
                        String status = "", message = "";
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                status = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                message = extras.getString("Message");
                            }
                            // MSG is read after Message, so when both keys are present MSG wins.
                            if (extras.containsKey("MSG")) {
                                message = extras.getString("MSG");
                            }
                        }
                        // Status is matched in lower case: "0" shows a success dialog and "1" an
                        // error dialog, each only when the message is non-empty; "x" finishes this
                        // screen; "xx" re-initialises globals, opens the splash screen with the
                        // current module and app id, and finishes. Any other status does nothing
                        // here.
                        switch (Objects.requireNonNull(status).toLowerCase()) {
                            case "0":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    SuccessDialog(message);
                                }
                                break;
                            case "1":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    ErrorDialog(message);
                                }
                                break;
                            case "x":
                                curActivity.finish();
                                break;
                            case "xx":
                                DB_INI();
                                Intent sIntent = new Intent(curActivity, SplashActivity.class);
                                sIntent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                                sIntent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                                startActivity(sIntent);
                                curActivity.finish();
                                break;
                        }
                    }
                }
                // Refreshing redraws the trolley so that serial changes show. The save button is
                // shown again here because clickSave hid it.
                RefreshMethod();
                btnSave.setEnabled(true);
                btnSave.setVisibility(View.VISIBLE);
            });

    /**
     * Three-choice close dialog. Void blanks the stored document keys in the preferences file
     * named after the app and finishes; Close finishes and keeps them; Do Nothing only dismisses.
     * Neither Void nor Close touches the local trolley tables.
     */
    void Out() {
        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_icon_button3);
        TextView title, message;
        title = dialog.findViewById(R.id.title);
        message = dialog.findViewById(R.id.message);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnVoid = dialog.findViewById(R.id.btn1),
                btnDoNothing = dialog.findViewById(R.id.btn2),
                btnConfirm = dialog.findViewById(R.id.btn3);
        btnConfirm.setText("Close");
        btnVoid.setText("Void");
        btnDoNothing.setText("Do Nothing");
        btnDoNothing.setOnClickListener(v -> dialog.dismiss()); //DO NOTHING
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            curActivity.finish();
        });
        btnVoid.setOnClickListener(v -> {
            try {
                // Most of these keys are the same ones that SaveRecord blanks after a successful
                // save.
                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                editor.putString("ORDER_NO", "");
                editor.putString("ACCOUNT_NO", "");
                editor.putString("GRV_NO", "");
                editor.putString("DOC_NO", "");
                editor.putString("DOC_REF", "");
                editor.putString("DOC_FREE", "");
                editor.putString("DOC_TYPE", "");
                editor.putString("DOC_WH", "");
                editor.putFloat("DOC_TOTAL_EXCL", 0);
                editor.putFloat("DOC_TOTAL_INCL", 0);
                editor.putFloat("DOC_TAX", 0);
                editor.putString("DOC_DATE", "");
                editor.putString("DRIVER", "");
                editor.putString("TRUCK", "");
                editor.putString("PROCESS_TYPE", "");
                // Void also resets line validation to true, which the save path does not touch.
                editor.putBoolean("VALIDATE_LINES", true);
                editor.apply();
                curActivity.finish(); //VOID
            } catch (Exception e) {
                // The dialog is still dismissed below after this toast, because the dismiss sits
                // outside the try.
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });
        title.setText(Utils.fromHtml("Closing"));
        message.setText(Utils.fromHtml("What Do You Want To Do With The <b>Session</b>?"));
        dialog.show();
    }

    /**
     * Must run after session is assigned, since the restart branch reads its app id and user code.
     * A WORD extra from the starting Intent seeds query. It is also called from the "xx" result
     * branch before the splash screen opens.
     */
    void DB_INI() {
        //INTENT RECEIVED
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("WORD")) {
                query = bundle.getString("WORD");
            }
        }
        //CHECK GLOB
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    /**
     * Must run before loadMain_Controls, which attaches the click handler to btnSave. The back
     * button goes through the same Out dialog as the system back key.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml("Receiving"));
        btnSave = findViewById(R.id.btnDone);
        btnSave.setText("Save");
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    //EMPTY VIEW
    void loadEmpty_Controls() {
        // Must run before the first ShowRecords call, which writes to MessageEmpty and toggles
        // EmptyView.
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    //SHOW RECORDS
    private void ShowRecords(boolean a) {
        // true shows the list and hides the empty panel; false does the reverse.
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (a) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    //VIEW REFRESH
    void RefreshMethod() {
        // With a header, re-reads the trolley newest first, sums the quantities and line totals,
        // and builds a new adapter each time, whose listeners index into resultItems. Example:
        // rows with quantity 2, free 1 and total 30, and quantity 1, free 0 and total 12.5, show 4
        // units and 42.5 EXCL for a header with tax indicator E. Without a header, the screen
        // returns status "1" to its caller and finishes.
        if (HEADER != null) {
            txtLogo.setText(Utils.fromHtml("GRV: " + HEADER.GRVno));
            float TOT_QTY = 0;
            float TOT = 0;
            resultItems = sDB.getTrolleyItems("DESC", false);
            for (TrolleyItem i : resultItems) {
                // Free units count toward the unit total but not toward the value total.
                TOT_QTY += i.getQuantity() + i.getFreeQuantity();
                TOT += i.getLineTotal();
            }
            // Any indicator other than E, in either case, is labelled INCL. The label follows the
            // header basis that CalculateLineTotal uses for the line total.
            String DISPTAXIND = HEADER.TAXINDICATOR.equalsIgnoreCase("E") ? "EXCL" : "INCL";
            txtTotalVal.setText(Utils.formatDecimal(TOT) + " " + DISPTAXIND);
            txtTotal.setText(Utils.formatWeight(TOT_QTY));
            //LIST DETAILS
            RecyclerTrolleyAdapter listAdapter = new RecyclerTrolleyAdapter(curActivity, resultItems, sDB);
            //NEW ADAPTER
            listDoc.setAdapter(listAdapter);
            // Delete ignores rows without a stock code. DeleteTrolley zeroes the quantity and
            // writes the row back.
            listAdapter.setOnDeleteClickListner((view, position) -> {
                try {
                    TrolleyItem t = resultItems.get(position);
                    if (t != null && !t.getStockCode().isEmpty()) {
                        deleteItem(t);
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            listAdapter.setOnEditClickListner((view, position) -> {
                try {
                    TrolleyItem t = resultItems.get(position);
                    if (t != null && !t.getStockCode().isEmpty()) {
                        // Stock type H and rows with a pin (vouchers) get an error. Every other
                        // row opens EditItem with isEDIT true, so ValidateTrolleyStock writes
                        // through updateTrolleyItem_Editable instead of inserting.
                        if (!t.getStockType().equalsIgnoreCase("H")) {
                            if (t.getPin().isEmpty()) {
                                EditItem(t, true);
                            } else {
                                ErrorDialog("You can not edit Voucher!!");
                            }
                        } else {
                            ErrorDialog("Item Cannot be Edited!!");
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            listAdapter.setOnItemClickListner((v, pos) -> {
                try {
                    TrolleyItem t = resultItems.get(pos);
                    if (t != null && !t.getStockCode().isEmpty()) {
                        // A tap opens serial capture only for serial-tracked rows. Its result
                        // comes back through launchActivity, which refreshes the list.
                        if (t.getSerialTrack().equalsIgnoreCase("Y")) {
                            Intent intent = new Intent(curActivity, TrolleyItemSubsActivity.class);
                            intent.putExtra("TROLLEYITEM", t);
                            launchActivity.launch(intent);
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            ShowRecords(!resultItems.isEmpty());
        } else {
            // Reports the missing header with the same Status and MSG keys that this screen's own
            // launcher callback parses.
            Intent intent = new Intent();
            intent.putExtra("Status", "1");
            intent.putExtra("MSG", "GRV[" + session.GRV_NO + "] Not Found!!");
            setResult(Activity.RESULT_OK, intent);
            curActivity.finish();
        }
        // Focus goes back to the stock field so the next scan lands there.
        edtStockcode.requestFocus();
    }

    //STOCK SELECTION DIALOG
    void StockBrowser(List<StkMaster> b, String word) {
        //SHOW VALUES
        new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper, so the browser dialog is built on the UI thread after the
            // current callback returns. The field is cleared first, so a new scan does not append
            // to the old search text.
            try {
                edtStockcode.setText("");

                // Kept in a field so that EditItem can dismiss the browser once a line has been
                // picked.
                dialog_browser = new BoldDialog(curActivity, Gravity.CENTER);
                dialog_browser.setContentView(R.layout.dialog_list);
                TextView title = dialog_browser.findViewById(R.id.title);
                ListView stkList = dialog_browser.findViewById(R.id.lstResults);
                ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog_browser.dismiss());
                StockItemAdapter adapter = new StockItemAdapter(curActivity, b, false);
                stkList.setAdapter(adapter);
                // Uses the same rules as a single match in ScanRecords. A row already on the
                // trolley supplies the current quantity. Items on the purchase order go straight
                // to the dialog; with line validation on, items missing from the GRV detail get an
                // error; otherwise the item goes to the dialog. Both allowed branches build the
                // line in the same way.
                adapter.setOnBtnClickListener((view, position) -> {
                    try {
                        StkMaster s = b.get(position);
                        if (s != null && !s.StockCode.isEmpty()) {
                            TrolleyItem editTrolley = null;
                            float trolley_Qty = 0;
                            // Scale items skip the trolley lookup, so they always start from a new
                            // line with quantity 0.
                            if (!s.ScaleItem.equalsIgnoreCase("Y")) {
                                editTrolley = sDB.getTrolleyItemEditable(s.StockCode, s.LinkCode, s.Barcode, "", 0, "");
                                if (editTrolley != null && editTrolley.getRecID() > 0) {
                                    trolley_Qty = editTrolley.getQuantity();
                                }
                            }
                            //CHECK IF ITEM IS ON THE PURCHASE ORDER
                            if (GLOBAL_SESSION.myDB.checkPURORDDet(HEADER.CO, HEADER.Branch, HEADER.ORDERNO, s.StockCode, s.LinkCode)) {
                                TrolleyItem temp = Utils.GetTrolleyItem(s, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), HEADER.TAXINDICATOR, HEADER.TXTP, trolley_Qty);
                                temp.setSerialTrack(s.SerialTrack);
                                // An existing trolley row replaces the freshly built line, keeping
                                // its stored values and RecID. The dialog then opens with that
                                // row's quantity.
                                if (editTrolley != null && editTrolley.getRecID() > 0) {
                                    temp = editTrolley;
                                }
                                temp.setQuantity(trolley_Qty);
                                // A zero price falls back to stock cost on the header basis.
                                // Example: CostExcl 100 and CostIncl 115 give price 100 for tax
                                // indicator E and 115 otherwise; both costs are stored on the
                                // line.
                                if (temp.getPrice() == 0) {
                                    temp.setPriceCode(session.PRICECODE);
                                    if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                        temp.setPrice(s.CostExcl);
                                    } else {
                                        temp.setPrice(s.CostIncl);
                                    }
                                    temp.setIncl(s.CostIncl);
                                    temp.setExcl(s.CostExcl);
                                }
                                EditItem(temp, false);
                            } else if (session.VALIDATE_LINES && !GLOBAL_SESSION.myDB.checkGRVDet(HEADER.CO, HEADER.Branch, HEADER.TXTP, HEADER.GRVno, s.StockCode, s.LinkCode)) {
                                ErrorDialog("Stock Item is Not On The GRV/Purchase Order!!");
                            } else {
                                TrolleyItem temp = Utils.GetTrolleyItem(s, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), HEADER.TAXINDICATOR, HEADER.TXTP, trolley_Qty);
                                temp.setSerialTrack(s.SerialTrack);
                                if (editTrolley != null && editTrolley.getRecID() > 0) {
                                    temp = editTrolley;
                                }
                                temp.setQuantity(trolley_Qty);
                                if (temp.getPrice() == 0) {
                                    temp.setPriceCode(session.PRICECODE);
                                    if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                        temp.setPrice(s.CostExcl);
                                    } else {
                                        temp.setPrice(s.CostIncl);
                                    }
                                    temp.setIncl(s.CostIncl);
                                    temp.setExcl(s.CostExcl);
                                }
                                EditItem(temp, false);
                            }
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
                title.setText(Utils.fromHtml("Stocks: <b>" + word + "</b>"));
                // Focus returns to the stock field whether the browser closes by a pick or by the
                // close button.
                dialog_browser.setOnDismissListener(dialog -> edtStockcode.requestFocus());
                // Clears the busy indicator that ScanRecords raised before the search.
                StatusView(false, "");
                dialog_browser.show();
            } catch (Exception e) {
                // A failure while building the dialog shows the error and resets the status and
                // focus, so the screen is not left busy.
                ErrorDialog(e.getMessage());
                StatusView(false, "");
                edtStockcode.requestFocus();
            }
        });
    }//END OF FUNCTION

    //EDIT ITEM
    void EditItem(TrolleyItem s, boolean isEDIT) {
        // Sizes are loaded on an io thread, then the quantity dialog is shown on the main thread.
        // The callable fills this list before onNext reads it to build the spinner. isEDIT is
        // passed through unchanged to ValidateTrolleyStock, where it picks insert or edit.
        List<STKMstSizes> sizeItems_Dialog = new ArrayList<>();
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                sizeItems_Dialog.clear();
                // A null SizeItem counts as not sized here, so no sizes are loaded.
                if (s.SizeItem != null && s.SizeItem.equalsIgnoreCase("Y")) {
                    sizeItems_Dialog.addAll(GLOBAL_SESSION.myDB.getSTKSIZEs(session.CO, session.BRANCH, s.getStockCode()));
                    // The local size table is tried first; the server is asked only when it has no
                    // sizes for this stock code.
                    if (sizeItems_Dialog.isEmpty()) {
                        sizeItems_Dialog.addAll(GLOBAL_SESSION.connection.GetStockSizes(session.CO, session.BRANCH, s.getStockCode()));
                    }
                }
                // Key 0 holds "0" for success or an error code, and key 1 holds the message.
                // onNext branches on key 0.
                response.put(0, "0");
                response.put(1, "Done!!");
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            String resultCode = Utils.Number_Map_String(response, 0),
                                    resultMessage = Utils.Number_Map_String(response, 1);
                            if (!resultCode.isEmpty()) {
                                if (resultCode.equalsIgnoreCase("0")) {
                                    if (s != null) {
                                        // When the edit started from the stock browser, the
                                        // browser is closed before the quantity dialog opens.
                                        if (dialog_browser != null) {
                                            dialog_browser.dismiss();
                                        }
                                        edtStockcode.setText("");
                                        String CODE = s.getStockCode();
                                        String LINK = s.getLinkCode();
                                        // The dialog title shows the link code, or the stock code
                                        // when the item has no link code.
                                        if (LINK == null || LINK.isEmpty()) {
                                            LINK = CODE;
                                        }
                                        StringBuilder message = new StringBuilder();
                                        message.append("<b>").append(s.getDescription1()).append("</b>");
                                        message.append("<br><br>").append("SERIAL TRACK:").append("<b>").append(s.getSerialTrack().equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>");
                                        // Purchase-order details appear only when their values are
                                        // positive, so lines not tied to an order omit them.
                                        if (s.OrderNo > 0) {
                                            message.append("<br>").append("Order No.:").append("<b>").append(s.OrderNo).append("</b>");
                                        }
                                        if (s.OrderLineNo > 0) {
                                            message.append("<br>").append("Order Line No.:").append("<b>").append(s.OrderLineNo).append("</b>");
                                        }
                                        if (s.OrderLineRecID > 0) {
                                            message.append("<br>").append("Order Rec ID:").append("<b>").append(s.OrderLineRecID).append("</b>");
                                        }
                                        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_qty_free);
                                        TextView title = dialog.findViewById(R.id.title);
                                        EditText txtItem, txtFree;
                                        txtItem = dialog.findViewById(R.id.txtQty);
                                        ImageButton btnQtyAdd, btnQtyMinus;
                                        btnQtyAdd = dialog.findViewById(R.id.btnQtyAdd);
                                        btnQtyMinus = dialog.findViewById(R.id.btnQtyMinus);
                                        Button btnScanRfidQty = dialog.findViewById(R.id.btnScanRfidQty);
                                        txtFree = dialog.findViewById(R.id.txtQtyFree);
                                        ImageButton btnFreeAdd, btnFreeMinus;
                                        btnFreeAdd = dialog.findViewById(R.id.btnQtyAddFree);
                                        btnFreeMinus = dialog.findViewById(R.id.btnQtyMinusFree);
                                        TextView txtEst = dialog.findViewById(R.id.message);
                                        Spinner spSIZE = dialog.findViewById(R.id.spSizes);
                                        View vwSIZE = dialog.findViewById(R.id.vwSizes);
                                        // Items without sizes hide the spinner and show unit
                                        // prices and barcode. Sized items show the spinner
                                        // instead. indexOf relies on STKMstSizes.equals to find
                                        // the current size; a result of -1 leaves the spinner on
                                        // its first entry.
                                        if (!s.SizeItem.equalsIgnoreCase("Y")) {
                                            vwSIZE.setVisibility(View.GONE);
                                            message.append("<br/>").append("Unit Price Excl").append(" <b>").append(Utils.formatDecimal(s.getExcl())).append("</b>").append("<br/>").append("Unit Price Incl").append(" <b>").append(Utils.formatDecimal(s.getIncl())).append("</b>").append("<br/>").append("Barcode").append(" <b>").append(s.getBarcode()).append("</b>");
                                        } else {
                                            vwSIZE.setVisibility(View.VISIBLE);
                                            STKMstSizes sel = new STKMstSizes();
                                            sel.StockCode = s.getStockCode();
                                            sel.LinkCode = s.getLinkCode();
                                            sel.SizeCode = s.SizeCode;
                                            sel.CO = s.getCO();
                                            sel.Branch = s.getBranch();
                                            int pos = sizeItems_Dialog.indexOf(sel);
                                            SpSizesAdapter adapter = new SpSizesAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, sizeItems_Dialog, false);
                                            spSIZE.setAdapter(adapter);
                                            if (pos > -1) {
                                                spSIZE.setSelection(pos);
                                            }
                                        }
                                        //CLOSE BUTTON
                                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                        btnClose.setOnClickListener(v -> dialog.dismiss());
                                        // The message is set again further down, after the tile
                                        // estimate has been appended.
                                        txtEst.setText(Utils.fromHtml(message.toString()));
                                        //SHOW KEYPAD
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        //SHOW KEYBAORD
                                        imm.showSoftInput(txtItem, InputMethodManager.SHOW_IMPLICIT);
                                        Button btnOK = dialog.findViewById(R.id.button);
                                        Button btnShowSerials = dialog.findViewById(R.id.buttonSerials);
                                        // For tile items, the estimated tiles per box join the
                                        // message. That text is visible because setText runs again
                                        // afterwards.
                                        if (s.getTileItem().equalsIgnoreCase("Y")) {
                                            int tiles = Utils.NumberOfTiles(s.getSQMBOX(), s.getTILESIZE(), "");
                                            if (tiles > 0) {
                                                message.append("<br/>").append("Est. Tiles Per Box: ").append("<strong>").append(tiles).append("</strong>").append("<br>");
                                            }
                                        }
                                        txtItem.setText(Utils.formatWeight(s.getQuantity()));
                                        txtFree.setText(Utils.formatWeight(s.getFreeQuantity()));
                                        txtItem.setSelectAllOnFocus(true);
                                        // Gaining focus empties the field, so typing replaces the
                                        // quantity rather than adding to it.
                                        txtItem.setOnFocusChangeListener((v, hasFocus) -> {
                                            if (hasFocus) {
                                                txtItem.setText("");
                                            }
                                        });
                                        txtEst.setText(Utils.fromHtml(message.toString()));
                                        // Reads quantity and free quantity. For sized items it
                                        // copies the chosen size code and costs, with the price on
                                        // the header basis. It then recalculates price and totals
                                        // and hands the line to ValidateTrolleyStock, which writes
                                        // it on a background thread. Serial-tracked items open
                                        // serial capture straight after.
                                        btnOK.setOnClickListener(v -> {
                                            try {
                                                float QTY = Utils.String2Float(txtItem.getText().toString()),
                                                        FQTY = Utils.String2Float(txtFree.getText().toString());
                                                // Without a selected size, the sized item keeps its
                                                // existing size code and prices.
                                                if (s.SizeItem.equalsIgnoreCase("Y")) {
                                                    STKMstSizes selS = (STKMstSizes) spSIZE.getSelectedItem();
                                                    if (selS != null) {
                                                        s.SizeCode = selS.SizeCode;
                                                        s.setCostIncl(selS.CostIncl);
                                                        s.setCostExcl(selS.CostExcl);
                                                        if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                            s.setPrice(selS.CostExcl);
                                                        } else {
                                                            s.setPrice(selS.CostIncl);
                                                        }
                                                        s.setIncl(selS.CostIncl);
                                                        s.setExcl(selS.CostExcl);
                                                    }
                                                }
                                                s.setQuantity(QTY);
                                                s.setFreeQuantity(FQTY);
                                                // A line with no order number takes the header's
                                                // purchase order number.
                                                if (s.OrderNo == 0)
                                                    s.OrderNo = HEADER.ORDERNO;
                                                //CALCULATE PRICING
                                                CalculatePrice(s);
                                                //CALCULATE LINE TOTAL
                                                CalculateLineTotal(s);
                                                StatusView(true, "Re-Valuate Trolley");
                                                //ADD TO TROLLEY, UPDATE QUANTITY LINE
                                                ValidateTrolleyStock(s, isEDIT);
                                                dialog.dismiss();
                                                if (s.getSerialTrack().equalsIgnoreCase("Y")) {
                                                    Intent intent = new Intent(curActivity, TrolleyItemSubsActivity.class);
                                                    intent.putExtra("TROLLEYITEM", s);
                                                    launchActivity.launch(intent);
                                                }
                                            } catch (Exception e) {
                                                ErrorDialog(e.getMessage());
                                                dialog.dismiss();
                                            }
                                        });
                                        //SHOW
                                        btnShowSerials.setOnClickListener(v -> {
                                            dialog.dismiss();
                                            Intent intent = new Intent(curActivity, TrolleyItemSubsActivity.class);
                                            intent.putExtra("TROLLEYITEM", s);
                                            launchActivity.launch(intent);
                                        });
                                        if (s.getSerialTrack().equalsIgnoreCase("Y")) {
                                            btnShowSerials.setVisibility(View.VISIBLE);
                                        } else {
                                            btnShowSerials.setVisibility(View.GONE);
                                        }
                                        //FREE PLUS
                                        btnFreeAdd.setOnClickListener(v -> {
                                            try {
                                                float TEMP = Utils.String2Float(Objects.requireNonNull(txtFree.getText()).toString()) + 1;
                                                txtFree.setText(String.valueOf(TEMP));
                                            } catch (Exception e) {
                                                ErrorDialog(e.getMessage());
                                            }
                                        });
                                        //FREE MINUS
                                        btnFreeMinus.setOnClickListener(v -> {
                                            try {
                                                float TEMP = Utils.String2Float(Objects.requireNonNull(txtFree.getText()).toString()) - 1;
                                                txtFree.setText(String.valueOf(TEMP));
                                            } catch (Exception e) {
                                                ErrorDialog(e.getMessage());
                                            }
                                        });
                                        //QTY PLUS
                                        btnQtyAdd.setOnClickListener(v -> {
                                            try {
                                                float TEMP = Utils.String2Float(Objects.requireNonNull(txtItem.getText()).toString()) + 1;
                                                txtItem.setText(String.valueOf(TEMP));
                                            } catch (Exception e) {
                                                ErrorDialog(e.getMessage());
                                            }
                                        });
                                        //QTY MINUS
                                        btnQtyMinus.setOnClickListener(v -> {
                                            try {
                                                float TEMP = Utils.String2Float(Objects.requireNonNull(txtItem.getText()).toString()) - 1;
                                                txtItem.setText(String.valueOf(TEMP));
                                            } catch (Exception e) {
                                                ErrorDialog(e.getMessage());
                                            }
                                        });
                                        // Disables the button for the length of the scan. The
                                        // number of distinct tags replaces the quantity field
                                        // rather than adding to it; a count of 0 leaves the field
                                        // as it was.
                                        btnScanRfidQty.setOnClickListener(v -> {
                                            btnScanRfidQty.setEnabled(false);
                                            btnScanRfidQty.setText("Scanning...");
                                            scanRfidForQuantity(totalTags -> {
                                                btnScanRfidQty.setEnabled(true);
                                                btnScanRfidQty.setText("Scan RFID");
                                                if (totalTags > 0) {
                                                    try {
                                                        txtItem.setText(String.valueOf(totalTags));
                                                        Toast.makeText(curActivity, totalTags + " RFID tag(s) scanned and added.", Toast.LENGTH_SHORT).show();
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                } else {
                                                    Toast.makeText(curActivity, "No RFID Tags Detected", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        });
                                        // Links the hardware trigger in onKeyDown to this dialog's
                                        // scan button. Dismissing the dialog clears the link, so
                                        // the trigger goes back to its default handling.
                                        activeEditItemScanButton = btnScanRfidQty;
                                        dialog.setOnDismissListener(dialogInterface -> activeEditItemScanButton = null);

                                        title.setText(Utils.fromHtml("CODE: " + LINK));
                                        StatusView(false, "");
                                        dialog.show();
                                    } else {
                                        ErrorDialog("Invalid Stock Selected");
                                        StatusView(false, "");
                                    }
                                } else {
                                    ErrorDialog(resultMessage);
                                }
                            } else {
                                ErrorDialog(resultMessage);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }//END OF FUNCTION

    /**
     * Raises the busy status before DeleteTrolley does the write. An exception thrown while
     * starting shows an error dialog.
     */
    void deleteItem(TrolleyItem item) {
        try {
            StatusView(true, "Deleting...");
            DeleteTrolley(item);
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Must run after loadHeader_Controls, because btnSave is used here, and after curActivity is
     * set. Typed codes (Enter or Search) and scanner results both go to ScanRecords. It ends with
     * SetupPage, which starts the header load.
     */
    void loadMain_Controls() {
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        txtTotalVal = findViewById(R.id.txtTotalVal);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner is stopped at once; the refresh itself runs synchronously on the main
        // thread.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        //SET THE ON KEY LISTENER
        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is acted on, so one key press does not run the search twice for its
            // down and up events.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                StatusView(true, "Getting Stock Details..");
                ScanRecords(query);
                return true;
            }
            return false;
        });
        btnSave.setOnClickListener(v -> clickSave());
        // Scanner results with empty text are ignored, so query keeps its previous value.
        curActivity.setOnScanListner((Query, TYPE) -> {
            if (!Query.isEmpty()) {
                query = Query;
                StatusView(true, "Getting Stock Details..");
                ScanRecords(query);
            }
        });
        //SET UP THE PAGE
        SetupPage();
    }

    //CALCULATE PRICING
    void CalculatePrice(TrolleyItem trolley) {
        //CALCULATE PRICE
        if (trolley.getVATRate() > 0) {
            // Derives the excl and incl unit prices from Price on the header basis. For tax
            // indicator E, Price is excl: 100 at 15% gives incl 115, rounded to the sell decimals.
            // Otherwise Price is incl: 115 at 15% gives excl 100.
            if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                trolley.setExcl(trolley.getPrice());
                trolley.setIncl(Utils.sg_RoundTo(trolley.getPrice() * (1 + (trolley.getVATRate() / 100)), trolley.getSellDecimal()));
            } else {
                trolley.setExcl(Utils.sg_RoundTo(trolley.getPrice() / (1 + (trolley.getVATRate() / 100)), trolley.getSellDecimal()));
                trolley.setIncl(trolley.getPrice());
            }
        } else {
            // A zero or negative VAT rate makes excl and incl both equal the price.
            trolley.setIncl(trolley.getPrice());
            trolley.setExcl(trolley.getPrice());
        }
    }

    //LINE TOTAL
    void CalculateLineTotal(TrolleyItem trolley) {
        // The line value is price times quantity minus the line discount, on the header basis.
        // Example: price 100, quantity 3 and discount 10 give 290.
        float LinePrice = (trolley.getPrice() * trolley.getQuantity()) - trolley.getLineDiscount(),
                COST_EXCL = trolley.getCostExcl(), COST_INCL = trolley.getCostIncl(), AVG_EXCL = trolley.getAvgCostExcl(), AVG_INCL = trolley.getAvgCostIncl();
        // For type M lines, cost comes from the selling price. Costs and average costs start as
        // excl and incl rounded to 2 places. A MiscGP above 0.02 takes that percentage off the
        // excl cost. Example: excl 100, GP 25 and VAT 15 give a GP value of 25, cost excl 75 and
        // cost incl 86.25.
        if (trolley.getStockType().equalsIgnoreCase("M")) {
            COST_EXCL = Utils.sg_RoundTo(trolley.getExcl(), 2);
            COST_INCL = Utils.sg_RoundTo(trolley.getIncl(), 2);
            AVG_EXCL = Utils.sg_RoundTo(COST_EXCL, 2);
            AVG_INCL = Utils.sg_RoundTo(COST_INCL, 2);
            if (trolley.getMiscGP() > 0.02) {
                float GP_VAL = Utils.sg_RoundTo(Utils.sg_RoundTo((trolley.getExcl() * (trolley.getMiscGP()) / 100), 6), trolley.getCostDecimal());
                COST_EXCL = trolley.getExcl() - GP_VAL;
                COST_INCL = Utils.sg_RoundTo((COST_EXCL) * (1f + (trolley.getVATRate() / 100)), 2);
            } else {
                COST_EXCL = Utils.sg_RoundTo(trolley.getExcl(), 2);
                COST_INCL = Utils.sg_RoundTo(trolley.getIncl(), 2);
            }
        }
        // Line cost totals are the unit cost times quantity, less the same discount, rounded to
        // the cost decimals. Example: cost 75, quantity 3 and discount 10 give 215.
        float LineCostTotal = Utils.sg_RoundTo((COST_EXCL * trolley.getQuantity()) - trolley.getLineDiscount(), trolley.getCostDecimal());
        float LineIncCostTotal = Utils.sg_RoundTo((COST_INCL * trolley.getQuantity()) - trolley.getLineDiscount(), trolley.getCostDecimal());
        // Items with a link code count in base units. Example: quantity 2 with 12 units gives 24;
        // without a link code, 2 stays 2.
        float LinkQty = trolley.getQuantity();
        if (!trolley.getLinkCode().isEmpty()) {
            LinkQty = trolley.getQuantity() * trolley.getUnits();
        }
        float LineIncl = 0, LineExcl = 0, LineVAT = 0, Profit = 0;
        // With a zero rate, the line value is both excl and incl and VAT stays 0. A negative rate
        // matches neither branch and leaves all three at 0.
        if (trolley.getVATRate() == 0) {
            LineExcl = LinePrice;
            LineIncl = LinePrice;
        }
        if (trolley.getVATRate() > 0) {
            // For E, 290 at 15% gives incl 333.5 and VAT 43.5. Otherwise 290 is incl, which gives
            // excl 252.17391 (5 places) and VAT 37.83.
            if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                LineIncl = Utils.sg_RoundTo((LinePrice * (1 + (trolley.getVATRate() / 100))), 5);
                LineExcl = LinePrice;
            } else {
                LineExcl = Utils.sg_RoundTo((LinePrice / (1 + (trolley.getVATRate() / 100))), 5);
                LineIncl = LinePrice;
            }
            LineVAT = Utils.sg_RoundTo(LineIncl - LineExcl, 2);
        }
        // Profit is the excl line value minus the excl cost total. The E example gives 290 minus
        // 215, which is 75.
        Profit = Utils.sg_RoundTo(LineExcl - LineCostTotal, trolley.getSellDecimal());
        // LineTotal keeps the header-basis line value, which is what RefreshMethod adds up next to
        // the EXCL or INCL label.
        trolley.setLineTotal(LinePrice);
        trolley.setLineTotalIncl(LineIncl);
        trolley.setLineTotalExcl(LineExcl);
        trolley.setLineTotalCostIncl(LineIncCostTotal);
        trolley.setLineTotalCostExcl(LineCostTotal);
        trolley.setLineVAT(LineVAT);
        trolley.setLinkQty(LinkQty);
        trolley.setProfit(Profit);
        trolley.setAvgCostExcl(AVG_EXCL);
        trolley.setAvgCostIncl(AVG_INCL);
    }

    //LINE TOTAL
    void CalculateLineTotal_LITE(TrolleyItem trolley) {
        // The rule lives in Utils, with this header's tax indicator.
        Utils.CalculateLineTotal_LITE(trolley, HEADER.TAXINDICATOR);
    }

    /**
     * Dialog for truck, driver and line validation. Enter in the driver field stores driver and
     * truck only; OK stores all three. Both read the session again afterwards, so the fields take
     * effect at once. Reload closes the dialog and runs ImportGRV for the current header, which
     * rebuilds the local detail and trolley rows from the server.
     */
    void EditHeader() {
        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_grvheader_edit);
        TextView title = dialog.findViewById(R.id.title);
        TextInputEditText txtTruck = dialog.findViewById(R.id.txtTruck),
                txtDriver = dialog.findViewById(R.id.txtDriver);
        Switch swtCheck = dialog.findViewById(R.id.swtValidateGRVLines);
        //SET TRUCK
        txtTruck.setText(session.TRUCK);
        txtDriver.setText(session.DRIVER);
        swtCheck.setChecked(session.VALIDATE_LINES);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnOk = dialog.findViewById(R.id.buttonOk),
                btnReload = dialog.findViewById(R.id.buttonReload);
        txtDriver.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                try {
                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                    editor.putString("DRIVER", Objects.requireNonNull(txtDriver.getText()).toString());
                    editor.putString("TRUCK", Objects.requireNonNull(txtTruck.getText()).toString());
                    editor.apply();
                    //RELOAD THE SESS
                    session = new LOCAL_SESSION(curActivity);
                    dialog.dismiss();
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                    dialog.dismiss();
                }
                return true;
            }
            return false;
        });
        btnOk.setOnClickListener(v -> {
            try {
                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                editor.putString("DRIVER", Objects.requireNonNull(txtDriver.getText()).toString());
                editor.putString("TRUCK", Objects.requireNonNull(txtTruck.getText()).toString());
                editor.putBoolean("VALIDATE_LINES", swtCheck.isChecked());
                editor.apply();
                //RELOAD THE SESS
                session = new LOCAL_SESSION(curActivity);
                dialog.dismiss();
            } catch (Exception e) {
                ErrorDialog(e.getMessage());
                dialog.dismiss();
            }
        });
        btnReload.setOnClickListener(v -> {
            try {
                dialog.dismiss();
                StatusView(true, "Importing....");
                ImportGRV(HEADER);
            } catch (Exception e) {
                ErrorDialog(e.getMessage());
                dialog.dismiss();
            }
        });
        title.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        // Asks for the soft keyboard to be visible when the dialog opens.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //SHOW
        dialog.show();
        // Clearing these flags after show lets the dialog's fields take focus and bring up the
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Asks whether zero-quantity lines are ignored: YES passes true to SaveRecord, NO passes
     * false. The save button is hidden and disabled first so a second tap cannot start another
     * save. It comes back when the save result arrives, or when the question is closed.
     */
    void clickSave() {
        try {
            btnSave.setVisibility(View.GONE);
            btnSave.setEnabled(false);
            listDoc.setEnabled(false);
            //SET TO HEADER
            HEADER.DRIVER = session.DRIVER;
            HEADER.TRUCKREGNO = session.TRUCK;
            BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);
            TextView title, message;
            title = dialog.findViewById(R.id.title);
            message = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.cancel());
            // This listener runs for the close button and for a back press, which both cancel. YES
            // and NO dismiss instead, which skips it, so the save button stays hidden until
            // SaveRecord's result restores it.
            dialog.setOnCancelListener(d -> {
                btnSave.setEnabled(true);
                btnSave.setVisibility(View.VISIBLE);
                listDoc.setEnabled(true);
            });
            Button btnYes = dialog.findViewById(R.id.btnYes),
                    btnNo = dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> {
                try {
                    StatusView(true, "Saving Document...");
                    SaveRecord(false);
                } catch (Exception e) {
                    Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            });
            btnYes.setOnClickListener(v -> {
                try {
                    StatusView(true, "Saving Document...");
                    SaveRecord(true);
                } catch (Exception e) {
                    Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            });
            btnNo.setText("[NO]");
            btnYes.setText("[YES]");
            title.setText(Utils.fromHtml("Ignore Stock:"));
            message.setText(Utils.fromHtml("Do You Want To <b>Ignore</b> Stock With <b>ZERO</b> Quantity?"));
            dialog.show();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
            btnSave.setEnabled(true);
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById in the loaders below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Order matters: curActivity and session must exist before DB_INI; the empty, status
            // and header views must be bound before loadMain_Controls, which wires btnSave and
            // starts SetupPage.
            curActivity = this;
            session = new LOCAL_SESSION(this);
            sDB = new SQLliteDB(this);
            DB_INI();
            loadEmpty_Controls();
            loadStatus_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            // A failure here shows a toast and leaves the screen partly bound.
            e.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen. The session is read again from
        // storage, and global settings are reloaded when they need a restart.
        super.onResume();
        try {
            //RELOAD THE SESS
            session = new LOCAL_SESSION(curActivity);
            // The stored setting is read again, so the scan-sheet rule of SetupPage is kept.
            if (session.PROCESS_TYPE.equalsIgnoreCase("SCAN_SHEET")) {
                session.VALIDATE_LINES = false;
            }
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
            // The RFID connection is opened on each resume and closed again in onPause.
            warmUpRfidConnection();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        // The listener is cleared before the reader disconnects. Errors are swallowed so that
        // pausing cannot fail.
        super.onPause();
        try {
            RfidScannerFactory.getInstance().clearListener();
            RfidScannerFactory.getInstance().disconnect();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Out() offers Void, Do Nothing or Close; Void and Close finish the screen themselves.
        Out();
    }

    /**
     * Scan sheets never validate lines. The header lookup runs on an io thread. If the header is
     * not stored locally, the server copy is fetched and stored together with its detail rows,
     * order quantities and seeded trolley rows, and the header is then read back from the local
     * database. Success ("0") depends only on ending with a header that has a GRV number;
     * otherwise the code is E-0013.
     */
    private void SetupPage() {
        if (session.PROCESS_TYPE.equalsIgnoreCase("SCAN_SHEET")) {
            session.VALIDATE_LINES = false;
        }
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                publishStatus("Loading Header...");
                // HEADER is assigned on the io thread. onNext and RefreshMethod read it later on
                // the main thread, after the callable has returned.
                HEADER = GLOBAL_SESSION.myDB.getGRV(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "STKGRV", session.GRV_NO);
                //CHECK IF EXITSTS
                if (HEADER == null || HEADER.GRVno == null || HEADER.GRVno.isEmpty()) {
                    //GET IT FROM THE SERVER
                    STKGRVHeader mHeader = GLOBAL_SESSION.connection.GetGRV(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "STKGRV", session.GRV_NO);
                    if (mHeader != null) {
                        // Company and branch are upper-cased before storing. The later detail
                        // lookups in this block use these upper-cased values.
                        mHeader.CO = mHeader.CO.toUpperCase();
                        mHeader.Branch = mHeader.Branch.toUpperCase();
                        GLOBAL_SESSION.myDB.updateGRV(mHeader);
                        //GET THE DETAILS FROM SERVER
                        JSONObject json_details = GLOBAL_SESSION.connection.GetGRV_DETAILS_ALL(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "STKGRV", session.GRV_NO);
                        if (json_details != null) {
                            JSONArray mArray;
                            List<STKGrvDetl> mDetails = new ArrayList<>();
                            List<STKGRVDSizes> mDetailsSizes = new ArrayList<>();
                            // JSONObject.get throws when the key is missing, so a reply without
                            // RESULT or SIZES ends in the catch with E-0006.
                            if (json_details.get("RESULT") instanceof JSONArray) {
                                mArray = json_details.getJSONArray("RESULT");
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject jobj = mArray.getJSONObject(i);
                                    if (jobj != null) {
                                        mDetails.add(JSONObjectConvert.JSON2GRVDET(jobj));
                                    }
                                }
                            }
                            if (json_details.get("SIZES") instanceof JSONArray) {
                                mArray = json_details.getJSONArray("SIZES");
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject jobj = mArray.getJSONObject(i);
                                    if (jobj != null) {
                                        mDetailsSizes.add(JSONObjectConvert.JSON2GRVSIZE(jobj));
                                    }
                                }
                            }
                            // The stored detail rows for this GRV are deleted and then recreated
                            // from the reply. Here the size rows stay in memory and are used only
                            // to seed the trolley.
                            GLOBAL_SESSION.myDB.deleteGRVDet(
                                    GLOBAL_SESSION.ACCOUNT_COMPANY,
                                    GLOBAL_SESSION.ACCOUNT_BRANCH,
                                    "STKGRV",
                                    session.GRV_NO
                            );
                            //SAVE THE GRVDET
                            GLOBAL_SESSION.myDB.createGRVDet(mDetails);
                            //UPDATE ORDER QUANTITIES FROM THE PURCHASE ORDER
                            if (mHeader.ORDERNO > 0) {
                                // Each purchase-order line sets ORDERQTY on the matching detail
                                // row if one exists. Every order line is stored locally, matched
                                // or not.
                                List<PUROrdDet> purLines = GLOBAL_SESSION.connection.GetPurchaseOrderDetails(String.valueOf(mHeader.ORDERNO));

                                for (PUROrdDet pL : purLines) {
                                    STKGrvDetl t = GLOBAL_SESSION.myDB.getGRVDet(mHeader.CO, mHeader.Branch, mHeader.TXTP, mHeader.GRVno, pL.STOCKCODE, pL.LINKCODE);
                                    if (t != null) {
                                        //PROCESS IT
                                        t.ORDERQTY = pL.QUANTITY;
                                        GLOBAL_SESSION.myDB.updateGRVDet(t);
                                    }
                                    //SAVE THE PURDET
                                    GLOBAL_SESSION.myDB.updatePURORDDet(pL);
                                }

                            }
                            // Seeds the trolley, with one row per size when the detail has sizes
                            // and one plain row otherwise. An existing trolley row wins: its
                            // quantities are copied back onto the detail. Otherwise a new row
                            // takes the detail's received quantities. Scan sheets skip the trolley
                            // write, but the detail row is still updated.
                            if (!mDetails.isEmpty()) {
                                //LOOP CHANGES AND PROCESS THEM TO TROLLEY
                                for (STKGrvDetl m_detl : mDetails) {
                                    List<STKGRVDSizes> m_detl_sizes = LocalUtils.findStockSize(mDetailsSizes, m_detl.STOCKCODE, m_detl.LINKCODE);
                                    if (!m_detl_sizes.isEmpty()) {
                                        for (STKGRVDSizes sz : m_detl_sizes) {
                                            TrolleyItem t = sDB.getTrolleyItemEditable(
                                                    m_detl.STOCKCODE,
                                                    m_detl.LINKCODE,
                                                    m_detl.BARCODE,
                                                    sz.SizeCode,
                                                    0,
                                                    ""
                                            );
                                            //MAP PREVIOUS VALUES
                                            if (t != null && t.getRecID() > 0) {
                                                m_detl.RECVQTY = t.getQuantity();
                                                m_detl.RECVFREEQTY = t.getFreeQuantity();
                                            } else {
                                                t = Utils.GetTrolleyItem(m_detl);
                                                t.setQuantity(m_detl.RECVQTY);
                                                t.setFreeQuantity(m_detl.RECVFREEQTY);
                                            }
                                            //CALCULATE LINE TOTALS
                                            Utils.CalculateLineTotal_LITE(t, mHeader.TAXINDICATOR);
                                            if (!session.PROCESS_TYPE.equalsIgnoreCase("SCAN_SHEET")) {
                                                sDB.updateTrolleyItem(
                                                        t,
                                                        true,
                                                        true
                                                );
                                            }
                                            GLOBAL_SESSION.myDB.updateGRVDet(m_detl);
                                        }
                                    } else {
                                        TrolleyItem t = sDB.getTrolleyItemEditable(
                                                m_detl.STOCKCODE,
                                                m_detl.LINKCODE,
                                                m_detl.BARCODE,
                                                "",
                                                0,
                                                ""
                                        );
                                        //MAP PREVIOUS VALUES
                                        if (t != null && t.getRecID() > 0) {
                                            m_detl.RECVQTY = t.getQuantity();
                                            m_detl.RECVFREEQTY = t.getFreeQuantity();
                                        } else {
                                            t = Utils.GetTrolleyItem(m_detl);
                                            t.setQuantity(m_detl.RECVQTY);
                                            t.setFreeQuantity(m_detl.RECVFREEQTY);
                                        }
                                        //CALCULATE LINE TOTALS
                                        Utils.CalculateLineTotal_LITE(t, mHeader.TAXINDICATOR);
                                        if (!session.PROCESS_TYPE.equalsIgnoreCase("SCAN_SHEET")) {
                                            sDB.updateTrolleyItem(
                                                    t,
                                                    true,
                                                    true
                                            );
                                        }
                                        GLOBAL_SESSION.myDB.updateGRVDet(m_detl);
                                    }
                                }
                                // The server header status is set to 'S' only after the local
                                // header update succeeds. Every key is escaped with sqlQuote
                                // before it is put into the SQL text.
                                if (GLOBAL_SESSION.myDB.updateGRV(mHeader)) {
                                    //UPDATE IT ON THE SERVER
                                    String SQLString = "BEGIN TRANSACTION; " +
                                            " UPDATE [STKGRVHead] " +
                                            " SET " +
                                            " [GRVStatus]='S' " +
                                            " WHERE " +
                                            " [CO]='" + sqlQuote(mHeader.CO) + "' AND [Branch]='" + sqlQuote(mHeader.Branch) + "' AND [TxTp]='" + sqlQuote(mHeader.TXTP) + "' AND [GRVNO]='" + sqlQuote(mHeader.GRVno) + "';" +
                                            " COMMIT TRANSACTION;";
                                    GLOBAL_SESSION.connection.ExecuteSQLResult(SQLString);
                                }
                            }
                        } //GET INFO FROM SERVER
                    }
                    //UP HEADER WITH REFRESHED
                    HEADER = GLOBAL_SESSION.myDB.getGRV(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "STKGRV", session.GRV_NO);
                } //CHECK IF EXISTS
                // A header without a GRV number counts as not found, as does a missing header.
                if (HEADER != null && !(HEADER.GRVno == null || HEADER.GRVno.isEmpty())) {
                    response.put(0, "0");
                    response.put(1, "Done");
                } else {
                    response.put(0, "E-0013");
                    response.put(1, "Header[" + session.GRV_NO + "] Record Was Not Found!!");
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            String resultCode = response.get(0),
                                    resultMessage = response.get(1);
                            if (!resultCode.isEmpty()) {
                                if (resultCode.equalsIgnoreCase("0")) {
                                    // Outside scan sheets, a missing driver opens the header
                                    // editor. The dialog does not block, so RefreshMethod runs
                                    // right behind it.
                                    if (!session.PROCESS_TYPE.equalsIgnoreCase("SCAN_SHEET") && session.DRIVER.isEmpty())
                                        EditHeader();
                                    RefreshMethod();
                                } else {
                                    ErrorDialog(resultMessage);
                                }
                            } else {
                                ErrorDialog(resultMessage);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Searches stock on the server for the query in the header's warehouse. A search exception is
     * swallowed and yields an empty list, which shows the not-found message. One match goes
     * straight to EditItem, several go to StockBrowser, and none gives an error.
     */
    private void ScanRecords(String Query) {
        StatusView(true, "Searching <b>" + Query + "</b>..");
        Observable.fromCallable(() -> {
            List<StkMaster> matches = new ArrayList<>();
            try {
                matches = GLOBAL_SESSION.connection.SearchStock(
                        session.ACCOUNT,
                        "01",
                        HEADER.WH,
                        Query,
                        true,
                        false,
                        true,
                        false,
                        false,
                        false,
                        0,
                        100,
                        true
                );
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return matches;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StkMaster>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<StkMaster> response) {
                        StatusView(false, "");
                        try {
                            if (response.size() == 1) {
                                StkMaster s = response.get(0);
                                //CHECK IF IT EXISTS ON TROLLEY
                                TrolleyItem editTrolley = null;
                                float trolley_Qty = 0;
                                if (!s.ScaleItem.equalsIgnoreCase("Y")) {
                                    editTrolley = sDB.getTrolleyItemEditable(s.StockCode, s.LinkCode, s.Barcode, "", 0, "");
                                    if (editTrolley != null && editTrolley.getRecID() > 0) {
                                        trolley_Qty = editTrolley.getQuantity();
                                    }
                                }
                                //CHECK IF EXISTS ON PURCHASE
                                if (GLOBAL_SESSION.myDB.checkPURORDDet(HEADER.CO, HEADER.Branch, HEADER.ORDERNO, s.StockCode, s.LinkCode)) {
                                    TrolleyItem temp = Utils.GetTrolleyItem(s, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), HEADER.TAXINDICATOR, HEADER.TXTP, trolley_Qty);
                                    temp.setSerialTrack(s.SerialTrack);
                                    if (editTrolley != null && editTrolley.getRecID() > 0) {
                                        temp = editTrolley;
                                    }
                                    temp.setQuantity(trolley_Qty);
                                    if (temp.getPrice() == 0) {
                                        temp.setPriceCode(session.PRICECODE);
                                        if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                            temp.setPrice(s.CostExcl);
                                        } else {
                                            temp.setPrice(s.CostIncl);
                                        }
                                        temp.setIncl(s.CostIncl);
                                        temp.setExcl(s.CostExcl);
                                    }
                                    EditItem(temp, false);
                                } else if (session.VALIDATE_LINES && !GLOBAL_SESSION.myDB.checkGRVDet(HEADER.CO, HEADER.Branch, HEADER.TXTP, HEADER.GRVno, s.StockCode, s.LinkCode)) {
                                    ErrorDialog("Stock Item is Not On The GRV/Purchase Order!!");
                                } else {
                                    TrolleyItem temp = Utils.GetTrolleyItem(s, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), HEADER.TAXINDICATOR, HEADER.TXTP, trolley_Qty);
                                    temp.setSerialTrack(s.SerialTrack);
                                    if (editTrolley != null && editTrolley.getRecID() > 0) {
                                        temp = editTrolley;
                                    }
                                    temp.setQuantity(trolley_Qty);
                                    if (temp.getPrice() == 0) {
                                        temp.setPriceCode(session.PRICECODE);
                                        if (HEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                            temp.setPrice(s.CostExcl);
                                        } else {
                                            temp.setPrice(s.CostIncl);
                                        }
                                        temp.setIncl(s.CostIncl);
                                        temp.setExcl(s.CostExcl);
                                    }
                                    EditItem(temp, false);
                                }
                            } else if (response.size() > 1) {
                                // Several matches open the browser, which applies the same
                                // purchase-order and validation rules once a line is picked.
                                StockBrowser(response, Query);
                            } else {
                                edtStockcode.setText("");
                                ErrorDialog("Sorry, Product[" + Query + "] Not Found!!");
                                edtStockcode.requestFocus();
                            }
                            //CHECK IF SOMETHING CAME ON THE ERROR
                            if (!GLOBAL_SESSION.connection.ErrorMessage.isEmpty()) {
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage);
                                edtStockcode.requestFocus();
                            }
                        } catch (Exception e) {
                            // A failure here hides the list and shows the empty panel until the
                            // next refresh.
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void ValidateTrolleyStock(@NonNull TrolleyItem temp, boolean EDITING) {
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                //ASSIGN NEW LINE NUMBER
                if (temp.LINENO == 0) {
                    temp.LINENO = sDB.getTrolleyItems_LastLine();
                    temp.LINENO += 1;
                }
                //CALCULATE PRICING
                CalculatePrice(temp);
                //CALCULATE LINE TOTAL
                CalculateLineTotal_LITE(temp);
                response.put(0, "0");
                response.put(1, "Done!!");
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            String resultCode = response.get(0),
                                    resultMessage = response.get(1);
                            if (resultCode.equalsIgnoreCase("0")) {
                                // A promo cap between 1 and 999998 locks the line once it is
                                // reached. Example: a cap of 10 locks a quantity of 10, while 9
                                // stays editable.
                                if (temp.getPromoMaxQuantity() > 0 && temp.getPromoMaxQuantity() < 999999) {
                                    if (temp.getQuantity() >= temp.getPromoMaxQuantity()) {
                                        temp.setEditable("N");
                                    }
                                }
                                //ADD TO TROLLEY
                                SparseArray<String> writeResult;
                                if (!EDITING) { //NEW ITEM, INSERT
                                    writeResult = sDB.updateTrolleyItem(temp, true, true);
                                } else {
                                    writeResult = sDB.updateTrolleyItem_Editable(temp);
                                }
                                if (Utils.Number_Map_String(writeResult, 0).equalsIgnoreCase("0") || Utils.Number_Map_String(writeResult, 0).equalsIgnoreCase("1")) {
                                    if (temp.getStockCode() != null) {
                                        StatusView(false, "");
                                    } else {
                                        // A line that has lost its stock code is reported as a
                                        // fatal error even though the write succeeded.
                                        FatalError("<h1>" + "Stock[" + temp + "] not found!!" + "</h1>", true);
                                        StatusView(false, "");
                                    }
                                } else {
                                    FatalError("E-6666", Utils.Number_Map_String(writeResult, 1), true);
                                    StatusView(false, "");
                                }
                                RefreshMethod();
                            } else {
                                ErrorDialog(resultMessage);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The quantity is set to 0 and the totals are recalculated before the row is written back, so
     * the row is written with zero values rather than removed by this code. The free quantity is
     * left as it was.
     */
    private void DeleteTrolley(TrolleyItem item) {
        StatusView(true, "Deleting...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                item.setQuantity(0);
                //CALCULATE PRICING
                CalculatePrice(item);
                //CALCULATE LINE TOTAL
                CalculateLineTotal_LITE(item);
                sDB.updateTrolleyItem(item, true, true);
                response.put(0, "0");
                response.put(1, "Done");
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            String resultCode = response.get(0),
                                    resultMessage = response.get(1);
                            if (resultCode.equalsIgnoreCase("0")) {
                                RefreshMethod();
                            } else {
                                ErrorDialog(resultMessage);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Rebuilds local data from the server using the GRV's own company, branch, type and number.
     * Detail and size rows are replaced, and purchase-order quantities and references are copied
     * onto matching detail rows. Trolley rows are then written for each detail. An empty reply or
     * no details gives E-0001, and a failed local header update also gives E-0001.
     */
    private void ImportGRV(STKGRVHeader GRV) {
        StatusView(true, "Importing...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                JSONObject json_details = GLOBAL_SESSION.connection.GetGRV_DETAILS_ALL(GRV.CO, GRV.Branch, GRV.TXTP, GRV.GRVno);
                if (json_details != null) {
                    JSONArray mArray;
                    List<STKGrvDetl> mDetails = new ArrayList<>();
                    List<STKGRVDSizes> mDetailsSizes = new ArrayList<>();
                    if (json_details.get("RESULT") instanceof JSONArray) {
                        mArray = json_details.getJSONArray("RESULT");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject jobj = mArray.getJSONObject(i);
                            if (jobj != null) {
                                mDetails.add(JSONObjectConvert.JSON2GRVDET(jobj));
                            }
                        }
                    }
                    if (json_details.get("SIZES") instanceof JSONArray) {
                        mArray = json_details.getJSONArray("SIZES");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject jobj = mArray.getJSONObject(i);
                            if (jobj != null) {
                                mDetailsSizes.add(JSONObjectConvert.JSON2GRVSIZE(jobj));
                            }
                        }
                    }
                    //NOW LOAD EVERYTHING
                    GLOBAL_SESSION.myDB.deleteGRVDet(GRV.CO, GRV.Branch, GRV.TXTP, GRV.GRVno);
                    //SAVE THE GRVDET AND GRVSIZE
                    GLOBAL_SESSION.myDB.createGRVDet(mDetails);
                    // The size table is keyed by the GRV number parsed to an integer, unlike the
                    // detail table, which takes it as text.
                    GLOBAL_SESSION.myDB.deleteGRVSIZE(GRV.CO, GRV.Branch, GRV.TXTP, Utils.String2Int(GRV.GRVno));
                    GLOBAL_SESSION.myDB.createGRVSIZEs(mDetailsSizes);
                    //UPDATE ORDER DETAILS FROM THE PURCHASE ORDER
                    if (GRV.ORDERNO > 0) {
                        List<PUROrdDet> purLines = GLOBAL_SESSION.connection.GetPurchaseOrderDetails(String.valueOf(GRV.ORDERNO));

                        for (PUROrdDet pL : purLines) {
                            STKGrvDetl t = GLOBAL_SESSION.myDB.getGRVDet(GRV.CO, GRV.Branch, GRV.TXTP, GRV.GRVno, pL.STOCKCODE, pL.LINKCODE);
                            if (t != null) {
                                //PROCESS IT
                                t.ORDERQTY = pL.QUANTITY;
                                t.OrderNo = pL.ORDERNO;
                                t.OrderLineNo = pL.LINENO;
                                t.OrderLineRecID = pL.ServerRecID;
                                GLOBAL_SESSION.myDB.updateGRVDet(t);
                            }
                            //SAVE THE PURDET
                            GLOBAL_SESSION.myDB.updatePURORDDet(pL);
                        }

                    }
                    if (!mDetails.isEmpty()) {
                        //LOOP CHANGES AND PROCESS THEM TO TROLLEY
                        for (STKGrvDetl m_detl : mDetails) {
                            // Three paths: order lines found for the stock, an order without
                            // matching lines, and no order. Only the first sets the order line
                            // references on each trolley row.
                            if (GRV.ORDERNO > 0) {
                                m_detl.OrderNo = GRV.ORDERNO;
                                //GRV FROM ORDER
                                List<PUROrdDet> ORDERLST = GLOBAL_SESSION.myDB.getPURORDDets(m_detl.CO, m_detl.BRANCH, GRV.ORDERNO, m_detl.STOCKCODE, m_detl.LINKCODE);
                                if (!ORDERLST.isEmpty()) {
                                    //SAVE WITH ORDER RECORDS
                                    for (PUROrdDet pL : ORDERLST) {
                                        List<STKGRVDSizes> m_detl_sizes = LocalUtils.findStockSize(mDetailsSizes, m_detl.STOCKCODE, m_detl.LINKCODE);
                                        if (m_detl.SizeItem.equalsIgnoreCase("Y") && !m_detl_sizes.isEmpty()) {
                                            for (STKGRVDSizes sz : m_detl_sizes) {
                                                TrolleyItem t = Utils.GetTrolleyItem(m_detl);
                                                t.OrderLineRecID = pL.ServerRecID;
                                                t.OrderLineNo = pL.LINENO;
                                                t.OrderNo = pL.ORDERNO;
                                                t.ORDERQTY = pL.QUANTITY;
                                                t.SizeCode = sz.SizeCode;
                                                t.SizeItem = m_detl.SizeItem;
                                                t.setIncl(sz.CostIncl);
                                                t.setExcl(sz.CostExcl);
                                                // The unit price follows the detail row's tax
                                                // indicator, while the totals below use the GRV
                                                // header's indicator.
                                                if (m_detl.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                    t.setPrice(t.getExcl());
                                                } else {
                                                    t.setPrice(t.getIncl());
                                                }
                                                t.setQuantity(m_detl.RECVQTY);
                                                // Sized rows start with free quantity 0; the
                                                // detail's free quantity goes only onto rows without
                                                // sizes.
                                                t.setFreeQuantity(0);
                                                //CALC TOTALS
                                                Utils.CalculateLineTotal_LITE(t, GRV.TAXINDICATOR);
                                                sDB.updateTrolleyItem(
                                                        t,
                                                        true,
                                                        true
                                                );
                                            }
                                        } else {
                                            TrolleyItem t = Utils.GetTrolleyItem(m_detl);
                                            t.OrderLineRecID = pL.ServerRecID;
                                            t.OrderLineNo = pL.LINENO;
                                            t.ORDERQTY = pL.QUANTITY;
                                            t.OrderNo = pL.ORDERNO;
                                            t.setQuantity(m_detl.RECVQTY);
                                            t.setNOOFBOX(0);
                                            t.setFreeQuantity(m_detl.RECVFREEQTY);
                                            t.setFreeNOOFBOX(0);
                                            //CALC TOTALS
                                            Utils.CalculateLineTotal_LITE(t, GRV.TAXINDICATOR);
                                            sDB.updateTrolleyItem(
                                                    t,
                                                    true,
                                                    true
                                            );
                                        }
                                    }
                                } else {
                                    //NORMAL GRV - IT'S NOT ON ORDER
                                    //SAVE THE NORMAL WAY
                                    List<STKGRVDSizes> m_detl_sizes = LocalUtils.findStockSize(mDetailsSizes, m_detl.STOCKCODE, m_detl.LINKCODE);
                                    if (m_detl.SizeItem.equalsIgnoreCase("Y") && !m_detl_sizes.isEmpty()) {
                                        for (STKGRVDSizes sz : m_detl_sizes) {
                                            TrolleyItem t = Utils.GetTrolleyItem(m_detl);
                                            t.SizeCode = sz.SizeCode;
                                            t.SizeItem = m_detl.SizeItem;
                                            t.setIncl(sz.CostIncl);
                                            t.setExcl(sz.CostExcl);
                                            if (m_detl.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                t.setPrice(t.getExcl());
                                            } else {
                                                t.setPrice(t.getIncl());
                                            }
                                            t.setQuantity(m_detl.RECVQTY);
                                            t.setFreeQuantity(0);
                                            //CALC TOTALS
                                            Utils.CalculateLineTotal_LITE(t, GRV.TAXINDICATOR);
                                            sDB.updateTrolleyItem(
                                                    t,
                                                    true,
                                                    true
                                            );
                                        }
                                    } else {
                                        TrolleyItem t = Utils.GetTrolleyItem(m_detl);
                                        t.setQuantity(m_detl.RECVQTY);
                                        t.setNOOFBOX(0);
                                        t.setFreeQuantity(m_detl.RECVFREEQTY);
                                        t.setFreeNOOFBOX(0);
                                        //CALC TOTALS
                                        Utils.CalculateLineTotal_LITE(t, GRV.TAXINDICATOR);
                                        sDB.updateTrolleyItem(
                                                t,
                                                true,
                                                true
                                        );
                                    }
                                }
                            } else {
                                List<STKGRVDSizes> m_detl_sizes = LocalUtils.findStockSize(mDetailsSizes, m_detl.STOCKCODE, m_detl.LINKCODE);
                                if (m_detl.SizeItem.equalsIgnoreCase("Y") && !m_detl_sizes.isEmpty()) {
                                    for (STKGRVDSizes sz : m_detl_sizes) {
                                        TrolleyItem t = Utils.GetTrolleyItem(m_detl);
                                        t.SizeCode = sz.SizeCode;
                                        t.SizeItem = m_detl.SizeItem;
                                        t.OrderNo = GRV.ORDERNO;
                                        t.setIncl(sz.CostIncl);
                                        t.setExcl(sz.CostExcl);
                                        if (m_detl.TAXINDICATOR.equalsIgnoreCase("E")) {
                                            t.setPrice(t.getExcl());
                                        } else {
                                            t.setPrice(t.getIncl());
                                        }
                                        t.setQuantity(m_detl.RECVQTY);
                                        t.setFreeQuantity(0);
                                        //CALC TOTALS
                                        Utils.CalculateLineTotal_LITE(t, GRV.TAXINDICATOR);
                                        sDB.updateTrolleyItem(
                                                t,
                                                true,
                                                true
                                        );
                                    }
                                } else {
                                    TrolleyItem t = Utils.GetTrolleyItem(m_detl);
                                    t.OrderNo = GRV.ORDERNO;
                                    t.setQuantity(m_detl.RECVQTY);
                                    t.setNOOFBOX(0);
                                    t.setFreeQuantity(m_detl.RECVFREEQTY);
                                    t.setFreeNOOFBOX(0);
                                    //CALC TOTALS
                                    Utils.CalculateLineTotal_LITE(t, GRV.TAXINDICATOR);
                                    sDB.updateTrolleyItem(
                                            t,
                                            true,
                                            true
                                    );
                                }
                            }
                        }
                        // Reaching this point with details counts as success only if the local
                        // header update succeeds.
                        if (GLOBAL_SESSION.myDB.updateGRV(GRV)) {
                            response.put(0, "0");
                            response.put(1, "Done");
                        } else {
                            response.put(0, "E-0001");
                            response.put(1, "Failed To Save GRV Header On The Local DB!!");
                        }
                    } else {
                        response.put(0, "E-0001");
                        response.put(1, "No Details Found From Selected GRV");
                    }
                } else {
                    response.put(0, "E-0001");
                    response.put(1, "No Details Found From Selected GRV");
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            String resultCode = response.get(0),
                                    resultMessage = response.get(1);
                            if (resultCode.equalsIgnoreCase("0")) {
                                RefreshMethod();
                            } else {
                                ErrorDialog(resultMessage);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }//END OF FUNCTION

    /**
     * Saves from resultItems as last refreshed, on an io thread. Plain items copy their received
     * quantities onto the GRV detail rows. A serial-tracked item with more quantity than captured
     * serials stops the save. The trolley, all serial rows and the header then go to the
     * scan-sheet or receiving save. On success the screen clears the stored keys and the trolley,
     * returns status "0" and finishes.
     */
    private void SaveRecord(boolean ignoreZeroes) {
        StatusView(true, "Saving...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                Map<STKGrvDetl, List<TrolleyItem>> sizeLines = new HashMap<>();
                //NOW UPDATE THE QUANTITIES TO GRVDET
                STKGrvDetl grvDet;
                StringBuilder ERRORS = new StringBuilder();
                for (TrolleyItem item : resultItems) {
                    grvDet = GLOBAL_SESSION.myDB.getGRVDet(HEADER.CO, HEADER.Branch, HEADER.TXTP, HEADER.GRVno, item.getStockCode(), item.getLinkCode());
                    if (grvDet != null) {
                        // Sized items are only grouped per detail row here; this loop does not
                        // write their quantities to the detail rows.
                        if (item.SizeItem.equalsIgnoreCase("Y")) {
                            List<TrolleyItem> sizes;
                            if (sizeLines.containsKey(grvDet)) {
                                sizes = sizeLines.get(grvDet);
                                Objects.requireNonNull(sizes).add(item);
                            } else {
                                sizes = new ArrayList<>();
                                sizes.add(item);
                            }
                            sizeLines.put(grvDet, sizes);
                        } else {
                            //UPDATE LINE
                            if (item.getSerialTrack().equalsIgnoreCase("Y")) {
                                // A serial-tracked line with more quantity than captured serials
                                // is listed as an error, which stops the save. A quantity equal
                                // to or below the serial count passes.
                                if (item.getQuantity() > sDB.getTrolleyItemSub(item.getStockCode(), item.getLinkCode()).size()) {
                                    ERRORS.append("[").append(item.getDescription1()).append("] Quantity and Serials Do Not Match!\n");
                                }
                            }
                            // Example: with ignoreZeroes true, a row with quantity 0 leaves its
                            // detail untouched. With ignoreZeroes false, the detail's received
                            // quantity is set to 0.
                            if (!(item.getQuantity() == 0 && ignoreZeroes)) {
                                item.INVQTY = grvDet.INVQTY;
                                item.ORDERQTY = grvDet.ORDERQTY;
                                grvDet.RECVQTY = item.getQuantity();
                                grvDet.RECVFREEQTY = item.getFreeQuantity();
                                GLOBAL_SESSION.myDB.updateGRVDet(grvDet);
                            }
                        }
                    }
                }

                // A listed error stops the save: nothing goes to the server and the errors are shown.
                if (!ERRORS.toString().isEmpty()) {
                    response.put(0, "E-0006");
                    response.put(1, ERRORS.toString());
                    return response;
                }
                // Every captured serial row is sent, not only the serials of the saved lines.
                List<SubTrolleyItem> subs = sDB.getTrolleyItemSub();
                if (session.PROCESS_TYPE.equalsIgnoreCase("SCAN_SHEET")) {
                    response = GLOBAL_SESSION.connection.SaveGRVScanSheet(
                            GLOBAL_SESSION.ACCOUNT_COMPANY,
                            GLOBAL_SESSION.ACCOUNT_BRANCH,
                            HEADER,
                            resultItems,
                            subs,
                            ignoreZeroes
                    );
                } else {
                    response = GLOBAL_SESSION.connection.SaveReceiving(
                            GLOBAL_SESSION.ACCOUNT_COMPANY,
                            GLOBAL_SESSION.ACCOUNT_BRANCH,
                            HEADER,
                            resultItems,
                            subs,
                            ignoreZeroes
                    );
                }
                // The local header is marked with status "9" only after the server answers "0".
                if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                    //ONLY IF IT ALL WENT OK
                    HEADER.Status = "9";
                    GLOBAL_SESSION.myDB.updateGRV(HEADER);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            if (response == null) {
                                ErrorDialog("<h1>" + "Syntax Error, Please Try Again!!" + "<h1>");
                                StatusView(false, "");
                            } else {
                                if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                                    // Blanks the same document keys as Void in Out. VALIDATE_LINES
                                    // is left as it is.
                                    SharedPreferences.Editor editor = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE).edit();
                                    editor.putString("ORDER_NO", "");
                                    editor.putString("ACCOUNT_NO", "");
                                    editor.putString("GRV_NO", "");
                                    editor.putString("DOC_NO", "");
                                    editor.putString("DOC_REF", "");
                                    editor.putString("DOC_FREE", "");
                                    editor.putString("DOC_TYPE", "");
                                    editor.putString("DOC_WH", "");
                                    editor.putFloat("DOC_TOTAL_EXCL", 0);
                                    editor.putFloat("DOC_TOTAL_INCL", 0);
                                    editor.putFloat("DOC_TAX", 0);
                                    editor.putString("DOC_DATE", "");
                                    editor.putString("DRIVER", "");
                                    editor.putString("TRUCK", "");
                                    editor.putString("PROCESS_TYPE", "");
                                    editor.apply();
                                    //LOAD THE SESSION IMMEDIATELY
                                    session = new LOCAL_SESSION(curActivity);
                                    //CLEAR LOAD
                                    sDB.clearTrolley();
                                    sDB.clearTrolleySub();
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "0");
                                    intent.putExtra("MSG", "GRV[" + HEADER.GRVno + "] Done!!");
                                    setResult(Activity.RESULT_OK, intent);
                                    curActivity.finish();
                                } else {
                                    ErrorDialog(Utils.Number_Map_String(response, 1));
                                }
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                        // These run whatever the outcome in onNext, undoing what clickSave
                        // disabled.
                        btnSave.setVisibility(View.VISIBLE);
                        btnSave.setEnabled(true);
                        listDoc.setEnabled(true);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
