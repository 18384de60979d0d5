/*
 * Edits the header of a goods received voucher (GRV) and then posts it. onCreate reads the header
 * and flags from the intent, wires the form, and starts a background load of warehouses, the tax
 * rate and local parameters; when that load succeeds, DataRefresh copies the header into the
 * fields. Leaving or confirming the excl or incl total recalculates the other total and the tax
 * from the loaded rate. Save writes the fields back into the header, builds zero-quantity trolley
 * lines from the purchase order (fetched from the server when the order number is positive), sends
 * header and lines to the server, stores the result locally and in shared preferences, and
 * finishes with RESULT_OK.
 */
package com.solrinix.genreceiving.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.PUROrdDetSizes;
import com.solrinix.genesis_core.model.STKGRVDSizes;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.SysTax;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.view.SysWHAdapter;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;
import com.solrinix.genreceiving.control.LocalUtils;
import com.solrinix.genreceiving.control.SQLliteDB;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * wh_list and tax are assigned on an RxJava I/O thread inside SetupPage and read afterwards on the
 * main thread, in the SetupPage callback, DataRefresh and CalcPrice.
 */
public class NewGRVActivity extends MyAppActivity {

    /**
     * Rebuilt on every onResume; DB_INI reads its APP_ID and USERCODE, and SetupPage passes
     * USERCODE to LoadLocalParameters.
     */
    private LOCAL_SESSION session;
    /**
     * Local database holding the trolley tables; each save clears them and refills them with the
     * lines built from the purchase order.
     */
    private SQLliteDB sDB;

    private TextInputEditText  edtDocNo, edtDocDriver, edtDocTruck, edtDocIncl, edtDocExcl, edtDocRef, edtDocTax;

    /**
     * Header being edited, taken from the HEADER extra. Save overwrites its fields from the form
     * before validating. When it is null, DataRefresh closes the screen.
     */
    private STKGRVHeader RECORD;
    /**
     * Set to this in onCreate; used as the Context for database, session and preference calls and
     * as the activity to finish.
     */
    private MyAppActivity curActivity = null;
    private Spinner spWH, spDocFree;
    /**
     * Replaced by the warehouse list from the local database in SetupPage; until that load
     * finishes it is empty, so indexOf lookups in DataRefresh find nothing.
     */
    private List<SYSWH> wh_list = new ArrayList<>();

    private Button btnSave;
    /**
     * Tax record loaded in SetupPage; while it is null, CalcPrice treats the rate as 0 and copies
     * one total into the other.
     */
    private SysTax tax;

    /**
     * Set by the EDIT extra or by DataRefresh once the form is filled. While false, onStart
     * refills the form and the total fields do not recalculate.
     */
    private boolean edit_window = false;
    /**
     * Defaults to true when the extra is absent; here it is only copied into the preferences after
     * a successful save.
     */
    private boolean VALIDATE_LINES = true;
    TextView txtLogo;

    /**
     * Closes the screen; it sets no result itself.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Forces the soft keyboard open for whichever view currently has focus; without a focused view
     * nothing happens. Any Throwable is swallowed, and fillInStackTrace only resets the trace, so
     * failures are silent.
     */
    private static void showKeyboard(@NonNull final Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Reads the optional HEADER, VALIDATE_LINES and EDIT extras, then reinitialises the global
     * session when it reports it needs a restart. It depends on session being created first in
     * onCreate.
     */
    void DB_INI() {

        Bundle extras =
                getIntent().getExtras();
        if (extras != null) {

            // The header comes back through Bundle.get and a cast, so the extra must hold an
            // STKGRVHeader; another type throws ClassCastException, which onCreate catches and
            // shows.
            if (extras.containsKey("HEADER"))
                RECORD = (STKGRVHeader) extras.get("HEADER");
            if (extras.containsKey("VALIDATE_LINES"))
                VALIDATE_LINES = extras.getBoolean("VALIDATE_LINES");
            if (extras.containsKey("EDIT"))
                edit_window = extras.getBoolean("EDIT");
        }

        // Application and user parameters are loaded here only when the shared global state
        // reports that it needs a restart.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    /**
     * Must run before loadMain_Controls, which attaches the save handler to the btnSave found
     * here. The shared header button is relabelled Save and the back button just closes the
     * screen.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);
        btnSave = findViewById(R.id.btnDone);
        btnSave.setText("Save");
        Button btnClose = findViewById(R.id.btnBack);
        btnClose.setOnClickListener(v -> Out());
    }

    /**
     * Fills the form from RECORD, or closes the screen when there is no header to edit.
     */
    void DataRefresh() {
        try {
            // Without a header it still picks the default warehouse (branch parameter 2, else
            // module parameter 104), then finishes, so this screen only edits existing headers.
            if (RECORD == null) {
                String wh_ = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 2);
                if (wh_.isEmpty()) {
                    wh_ = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 104);
                }
                if (!wh_.isEmpty()) {
                    SYSWH syswh = new SYSWH(wh_, "Current");
                    // indexOf compares the new SYSWH with each loaded entry through SYSWH.equals.
                    spWH.setSelection(wh_list.indexOf(syswh));
                }
                curActivity.finish();
                return;
            }
            // Marks the form as filled so onStart will not refill it and the total fields start
            // recalculating.
            edit_window = true;
            // Utils.fromHtml renders the bold tag, giving a title of GRV in bold followed by EDIT.
            txtLogo.setText(Utils.fromHtml("<b>" + "GRV" + "</b> " + "EDIT"));
            edtDocNo.setText(RECORD.DocNo);
            edtDocDriver.setText(RECORD.DRIVER);
            edtDocTruck.setText(RECORD.TRUCKREGNO);
            // Totals are shown with String.valueOf, so a float such as 115 appears as 115.0.
            edtDocIncl.setText(String.valueOf(RECORD.DOCTOTALINCL));
            edtDocExcl.setText(String.valueOf(RECORD.DOCTOTALEXCL));
            edtDocRef.setText(RECORD.DOCREFERENCE);
            edtDocTax.setText(String.valueOf(RECORD.DOCTAX));

            // Only Y in any case selects position 1; any other non-null value selects position 0,
            // and null leaves the spinner where it is.
            if (RECORD.FreeStockGRV != null) {
                boolean freeFlag = RECORD.FreeStockGRV.equalsIgnoreCase("Y");
                spDocFree.setSelection(freeFlag ? 1 : 0);
            }

            // The inner try lets a warehouse selection failure show its own message after the text
            // fields are already filled.
            try {
                SYSWH syswh = new SYSWH(RECORD.WH, "Current");
                spWH.setSelection(wh_list.indexOf(syswh));
                showKeyboard(curActivity);
            } catch (Exception ex) {
                ErrorDialog(ex.getMessage());
            }
        } catch (Exception ex) {
            ErrorDialog(ex.getMessage());
        }

    }

    /**
     * Binds the form fields, attaches the total recalculation listeners and the Save handler, then
     * starts the background load in SetupPage.
     */
    void loadMain_Controls() {

        edtDocNo = findViewById(R.id.edtDocNo);
        edtDocDriver = findViewById(R.id.edtDocDriver);
        edtDocTruck = findViewById(R.id.edtDocTruck);
        edtDocIncl = findViewById(R.id.edtDocIncl);
        edtDocExcl = findViewById(R.id.edtDocExcl);
        edtDocRef = findViewById(R.id.edtDocRef);
        edtDocTax = findViewById(R.id.edtDocTax);

        /////////////////////////////////////////////////////////////////////////////////////////////////

        spWH = findViewById(R.id.spWH);
        spDocFree = findViewById(R.id.spDocFree);

        /////////////////////////////////////////////////////////////////////////////////////////////////

        edtDocExcl.setOnFocusChangeListener((v, hasFocus) -> {
            // Leaving the excl field recalculates incl and tax from it, but only after the form
            // has been filled.
            if (!hasFocus) {
                if (edit_window)
                    CalcPrice("E");
            }
        });

        // Done, Next and Go also recalculate from excl; returning false leaves the action
        // unconsumed, so the keyboard's default handling still runs.
        edtDocExcl.setOnEditorActionListener((v, actionID, event) -> {

            switch (actionID) {

                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:

                    if (edit_window)
                        CalcPrice("E");

                    break;
            }
            return false;
        });

        // Same as the excl field, but the incl total is the source.
        edtDocIncl.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (edit_window)
                    CalcPrice("I");
            }
        });

        edtDocIncl.setOnEditorActionListener((v, actionID, event) -> {

            switch (actionID) {

                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                    if (edit_window)
                        CalcPrice("I");
                    break;
            }
            return false;
        });

        // Copies every form field into RECORD, checks only that an invoice number was entered,
        // then saves in the background.
        btnSave.setOnClickListener((v) -> {

            try {

                // The free stock value is the spinner text passed through Utils.StripCode; an
                // empty spinner gives an empty string, as does an empty warehouse spinner on the
                // next line.
                RECORD.FreeStockGRV = spDocFree.getSelectedItem() == null ? "" : Utils.StripCode(spDocFree.getSelectedItem().toString());
                RECORD.WH = spWH.getSelectedItem() == null ? "" : ((SYSWH) spWH.getSelectedItem()).WH;
                // requireNonNull turns a null field text into a NullPointerException, which the
                // catch below shows as an error dialog.
                RECORD.DOCREFERENCE = Objects.requireNonNull(edtDocRef.getText()).toString();
                RECORD.DocNo = Objects.requireNonNull(edtDocNo.getText()).toString();
                RECORD.DRIVER = Objects.requireNonNull(edtDocDriver.getText()).toString();
                RECORD.TRUCKREGNO = Objects.requireNonNull(edtDocTruck.getText()).toString();
                // Totals are parsed with Utils.String2Float and are not cross-checked, so tax,
                // excl and incl are saved as they stand in the fields.
                RECORD.DOCTAX = Utils.String2Float(Objects.requireNonNull(edtDocTax.getText()).toString());
                RECORD.DOCTOTALEXCL = Utils.String2Float(Objects.requireNonNull(edtDocExcl.getText()).toString());
                RECORD.DOCTOTALINCL = Utils.String2Float(Objects.requireNonNull(edtDocIncl.getText()).toString());

                // The check runs after the fields are written, so a rejected save still leaves the
                // other typed values in RECORD.
                if (RECORD.DocNo.isEmpty()) {
                    ErrorDialog("Please Enter Invoice Number");
                    return;
                }

                SaveRecord(RECORD);
            } catch (Exception ex) {
                ErrorDialog(ex.getMessage());
            }
        });
        SetupPage();
    }

    /**
     * Derives one total from the other using the loaded tax rate as a percentage, then rewrites
     * all three fields. "E" takes excl as the source; any other value takes incl.
     */
    void CalcPrice(String FromField) {

        float taxRate = 0;
        float docExc = 0;
        float docInc = 0;

        if (tax != null)    taxRate = tax.taxRate;

        if (FromField.equals("E")) {

            docExc = Utils.String2Float(Objects.requireNonNull(edtDocExcl.getText()).toString());

            if (taxRate > 0) {
                // Example at rate 15: excl 100 gives 100 × 1.15 = 115 incl, then passed through
                // Utils.sg_RoundTo with precision argument 2.
                docInc = docExc * ((taxRate / 100.0F) + 1.0F);
                docInc = Utils.sg_RoundTo(docInc, 2);
            } else {
                // With no tax record or a rate of zero or below, both totals are equal and the tax
                // becomes 0.
                docInc = docExc;
            }
        } else {
            docInc = Utils.String2Float(Objects.requireNonNull(edtDocIncl.getText()).toString());
            if (taxRate > 0) {
                // Reverse of the excl case: at rate 15, incl 115 gives 115 / 1.15 = 100 excl.
                docExc = docInc / ((taxRate / 100.0F) + 1.0F);
                docExc = Utils.sg_RoundTo(docExc, 2);
            } else {
                docExc = docInc;
            }
        }

        edtDocExcl.setText(String.valueOf(docExc));
        edtDocIncl.setText(String.valueOf(docInc));
        // Tax is the difference of the two totals and is not rounded separately; in the example,
        // 115 - 100 = 15.
        edtDocTax.setText(String.valueOf(docInc - docExc));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_grvactivity);
        // The try covers the whole setup, so a failure in any step skips the later steps and is
        // shown as a dialog.
        try {
            Binding(SplashActivity.class);

            curActivity = this;
            sDB = new SQLliteDB(curActivity);

            // session must exist before DB_INI, which reads its APP_ID and USERCODE.
            session = new LOCAL_SESSION(this);

            DB_INI();
            loadStatus_Controls();
            // Header controls come before main controls because loadMain_Controls attaches the
            // Save listener to btnSave, which is only looked up in loadHeader_Controls.
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The form is filled once; a later start keeps what the user has typed.
        if (!edit_window) {
            // On the first start this usually runs before the SetupPage load returns, so wh_list
            // can still be empty here; the load calls DataRefresh again when it succeeds.
            DataRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new LOCAL_SESSION is built on each resume, and global settings are reloaded only
            // when the global session reports it needs a restart.
            session = new LOCAL_SESSION(curActivity);
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Out() finishes the same activity through curActivity after the default back handling.
        Out();
    }
    /**
     * Shows a loading status, then on an I/O thread loads warehouses and the tax record and
     * reloads local parameters; the main-thread callback fills the warehouse spinner and, if the
     * parameters loaded, fills the form.
     */
    private void SetupPage() {

        StatusView(true, "Loading...");


        Observable.fromCallable(() -> {

            wh_list = GLOBAL_SESSION.myDB.getWHs();

            // The tax code is company parameter 9; the local record is preferred and the server is
            // asked only when none is stored locally.
            tax = GLOBAL_SESSION.myDB.getSysTax(Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 9));
            if (tax == null)
                tax = GLOBAL_SESSION.connection.GetTAX(Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 9));

            // The returned array carries a status at key 0 and a message at key 1, read in onNext.
            return GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> response) {

                // The status view is hidden before any check, so it also clears when an error
                // dialog follows.
                StatusView(false, "");
                String localsettings_rsp = "";
                boolean localsettings_result = false;
                try {

                    if (wh_list.isEmpty()) {        //no warehouses loaded.. add a default one..

                        SYSWH h = new SYSWH();
                        h.WHNAME = "Default";
                        // The default code follows the same order as DataRefresh: branch parameter
                        // 2, then module parameter 104, then 01 when both are empty.
                        h.WH = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 2);
                        if (h.WH.isEmpty())
                            h.WH = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 104);
                        if (h.WH.isEmpty())
                            h.WH = "01";
                        wh_list.add(h);
                    }

                    // The adapter is set only here, so the warehouse spinner stays empty until the
                    // load gets this far.
                    SysWHAdapter adapter_wh = new SysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, wh_list);
                    spWH.setAdapter(adapter_wh);

                    String localsettings_status = response.get(0);
                    localsettings_rsp = response.get(1);

                    // An empty status stops before the form is filled; only status 0 leads to
                    // DataRefresh, and any other status shows its message as an error.
                    if (localsettings_status.isEmpty()) {
                        ErrorDialog(localsettings_rsp);
                        return;
                    } else {
                        if (localsettings_status.equalsIgnoreCase("0"))
                            localsettings_result = true;
                    }
                } catch (Exception ex) {
                    ErrorDialog(ex.getMessage());
                    return;
                }
                try {
                    if (localsettings_result) {
                        DataRefresh();
                    } else { //if there is an error
                        ErrorDialog(localsettings_rsp);
                    }
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Posts the header on an I/O thread. It first rebuilds the local trolley from the purchase
     * order, then saves to the server and, on success, to the local database and shared
     * preferences; the main-thread callback returns RESULT_OK or shows the error.
     */
    private void SaveRecord(STKGRVHeader header) {

        StatusView(true, "Saving...");

        Observable.fromCallable(() -> {

            List<STKGrvDetl> items = new ArrayList<>();
            List<STKGRVDSizes> grvSizes = new ArrayList<>();

            // Only a positive order number fetches purchase order lines; otherwise, or when the
            // server returns null, items stays empty and the GRV is saved with no lines.
            if (header.ORDERNO > 0) {
                final JSONObject purchase_RESULT = GLOBAL_SESSION.connection.GetPurchaseOrderDetails_All(String.valueOf(header.ORDERNO));
                if (purchase_RESULT != null) {

                    final List<PUROrdDet> purcheslines = new ArrayList<>();
                    final List<PUROrdDetSizes> pursizes = new ArrayList<>();

                    // Both arrays are optional in the response: opt plus instanceof skips a
                    // missing or non-array RESULT or SIZES key instead of throwing.
                    if (purchase_RESULT.opt("RESULT") instanceof JSONArray) {
                        JSONArray result = purchase_RESULT.getJSONArray("RESULT");
                        for (int c = 0; c < result.length(); c++) {
                            JSONObject json_result = result.getJSONObject(c);
                            if (json_result != null) {
                                PUROrdDet item = JSONObjectConvert.JSON2PURCHASE_DETAILS(json_result );
                                purcheslines.add(item);
                            }
                        }
                    }
                    if (purchase_RESULT.opt("SIZES") instanceof JSONArray) {
                        JSONArray sz_result = purchase_RESULT.getJSONArray("SIZES");
                        for (int c = 0; c < sz_result.length(); c++) {
                            JSONObject json_sz_result = sz_result.getJSONObject(c);
                            if (json_sz_result != null) {
                                PUROrdDetSizes item = JSONObjectConvert.JSON2PURSIZE(json_sz_result);
                                pursizes.add(item);
                            }
                        }
                    }
                    for (PUROrdDet det : purcheslines) {            //update local db to save live data for future use...
                        GLOBAL_SESSION.myDB.updatePURORDDet(det);
                        // Each order line becomes a GRV detail line carrying the header's tax
                        // indicator, the ordered quantity and the order, line and server record
                        // references, and is written to the local GRV detail table.
                        STKGrvDetl d = Utils.GetSTKGrvDetl(det);
                        d.TAXINDICATOR = header.TAXINDICATOR;
                        d.ORDERQTY = det.QUANTITY;
                        d.OrderNo = header.ORDERNO;
                        d.OrderLineNo = det.LINENO;
                        d.OrderLineRecID = det.ServerRecID;

                        GLOBAL_SESSION.myDB.updateGRVDet(d);
                        items.add(d);
                    }
                    // Size rows are converted for matching below and also stored locally as
                    // purchase sizes.
                    for (PUROrdDetSizes s : pursizes) {
                        STKGRVDSizes z = Utils.GetGRVSize(s);
                        grvSizes.add(z);
                    }
                    GLOBAL_SESSION.myDB.createPURSIZEs(pursizes);
                }
            }
            // Both trolley tables are emptied on every save, even when items is empty, so the
            // trolley holds only lines built from this order.
            sDB.clearTrolley();
            sDB.clearTrolleySub();

            List<TrolleyItem> trolleyItems = new ArrayList<>();
            // No sub trolley lines are built; the list is passed empty to SaveGRV.
            ArrayList<SubTrolleyItem> trolleySUBItems = new ArrayList<>();
            for (STKGrvDetl d : items) {

                // Received and free quantities start at zero, so every trolley line is created
                // with nothing received yet.
                d.RECVQTY = 0f;
                d.RECVFREEQTY = 0f;
                d.OrderNo = header.ORDERNO;

                // Matches the order lines just stored locally by company, branch, order number,
                // stock code and link code; each match adds its own trolley lines.
                List<PUROrdDet> purs = GLOBAL_SESSION.myDB.getPURORDDets(d.CO, d.BRANCH, header.ORDERNO, d.STOCKCODE, d.LINKCODE);
                if (!purs.isEmpty()) {
                    for (PUROrdDet p : purs) {
                        // Sizes are matched by stock code and link code across all sizes returned
                        // for the order.
                        List<STKGRVDSizes> sizes = LocalUtils.findStockSize(grvSizes, d.STOCKCODE,d.LINKCODE);
                        if (d.SizeItem.equalsIgnoreCase("Y") && !sizes.isEmpty()) {            //items with sizes.. add multiple lines..
                            for (STKGRVDSizes size : sizes) {
                                TrolleyItem item = Utils.GetTrolleyItem(d);
                                item.OrderLineRecID = p.ServerRecID;
                                item.OrderLineNo = p.LINENO;
                                item.ORDERQTY = p.QUANTITY;
                                item.OrderNo = p.ORDERNO;
                                item.SizeCode = size.SizeCode;
                                item.SizeItem = d.SizeItem;
                                item.setIncl(size.CostIncl);
                                item.setExcl(size.CostExcl);
                                // Price follows the header tax indicator: E uses the size's excl
                                // cost, any other value its incl cost.
                                if (header.TAXINDICATOR.equalsIgnoreCase("E"))
                                    item.setPrice(item.getExcl());
                                else
                                    item.setPrice(item.getIncl());
                                // d.RECVQTY was reset to 0 above, so sized lines also start at
                                // zero.
                                item.setQuantity(d.RECVQTY);
                                item.setFreeQuantity(0f);
                                Utils.CalculateLineTotal_LITE(item, header.TAXINDICATOR);
                                sDB.updateTrolleyItem(item, true, true);
                                trolleyItems.add(item);
                            }
                        } else {
                            // A line without sizes, or a size item with no matching sizes, becomes
                            // one trolley line with its order references and zero quantities; the
                            // detail line is written to the local GRV table again.
                            TrolleyItem item = Utils.GetTrolleyItem(d);
                            item.OrderLineRecID = p.ServerRecID;
                            item.OrderLineNo = p.LINENO;
                            item.ORDERQTY = p.QUANTITY;
                            item.OrderNo = p.ORDERNO;
                            item.setQuantity(0f);
                            item.setFreeQuantity(0f);
                            Utils.CalculateLineTotal_LITE(item, header.TAXINDICATOR);
                            trolleyItems.add(item);
                            sDB.updateTrolleyItem(item, true, true);
                            GLOBAL_SESSION.myDB.updateGRVDet(d);
                        }
                    }
                } else {        //items not on a purchase order line..
                    // Same split as above, but the trolley lines carry only the header's order
                    // number and no order line references.
                    List<STKGRVDSizes> sizes = LocalUtils.findStockSize(grvSizes, d.STOCKCODE,d.LINKCODE);
                    if (d.SizeItem.equalsIgnoreCase("Y") && !sizes.isEmpty()) {            //items with sizes.. add multiple lines..
                        for (STKGRVDSizes size : sizes) {
                            TrolleyItem item = Utils.GetTrolleyItem(d);
                            item.SizeCode = size.SizeCode;
                            item.SizeItem = d.SizeItem;
                            item.OrderNo = header.ORDERNO;
                            item.setIncl(size.CostIncl);
                            item.setExcl(size.CostExcl);
                            if (header.TAXINDICATOR.equalsIgnoreCase("E"))
                                item.setPrice(item.getExcl());
                            else
                                item.setPrice(item.getIncl());

                            item.setQuantity(d.RECVQTY);
                            item.setFreeQuantity(0f);
                            Utils.CalculateLineTotal_LITE(item, header.TAXINDICATOR);
                            sDB.updateTrolleyItem(item, true, true);
                            trolleyItems.add(item);
                        }
                    } else {
                        TrolleyItem item = Utils.GetTrolleyItem(d);
                        item.OrderNo = header.ORDERNO;
                        item.setQuantity(0f);
                        item.setFreeQuantity(0f);
                        Utils.CalculateLineTotal_LITE(item, header.TAXINDICATOR);
                        trolleyItems.add(item);
                        sDB.updateTrolleyItem(item, true, true);
                        GLOBAL_SESSION.myDB.updateGRVDet(d);
                    }
                }
            }

            // Status O, type STKGRV and the logged-in account's company and branch are set just
            // before sending, whatever the header held before.
            header.GRVSTATUS = "O";
            header.TXTP = "STKGRV";
            header.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
            header.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;

            // The final false argument is passed as is. The reply uses key 0 for status, 1 for
            // message, 2 for the GRV number and 3 for a tax indicator.
            SparseArray<String> save_result = GLOBAL_SESSION.connection.SaveGRV(header.CO, header.Branch, header, trolleyItems, trolleySUBItems, false);
            String save_result_status = Utils.Number_Map_String(save_result, 0);

            if (save_result_status.equalsIgnoreCase("0")) {
                header.GRVno = Utils.Number_Map_String(save_result, 2);
                String _tax = Utils.Number_Map_String(save_result, 3);
                // A non-empty tax indicator from the server replaces the header's own.
                if (!_tax.isEmpty())
                    header.TAXINDICATOR = _tax;
                // Only when the local header write succeeds are the header values stored in the
                // app-name preferences and the result rewritten as 0 and Done.
                if (GLOBAL_SESSION.myDB.updateGRV(header)) {
                    SharedPreferences.Editor pref = this.curActivity.getSharedPreferences(this.curActivity.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    // Preferences hold the saved header's keys, totals, VALIDATE_LINES and a
                    // PROCESS_TYPE of GRV; apply writes them asynchronously.
                    pref.putString("ORDER_NO", String.valueOf(header.ORDERNO));
                    pref.putString("ACCOUNT_NO", header.Account);
                    pref.putString("GRV_NO", header.GRVno);
                    pref.putString("DOC_NO", header.DocNo);
                    pref.putString("DOC_REF", header.DOCREFERENCE);
                    pref.putString("DOC_FREE", header.FreeStockGRV);
                    pref.putString("DOC_TYPE", header.DOCTYPE);
                    pref.putString("DOC_WH", header.WH);
                    pref.putFloat("DOC_TOTAL_EXCL", header.DOCTOTALEXCL);
                    pref.putFloat("DOC_TOTAL_INCL", header.DOCTOTALINCL);
                    pref.putFloat("DOC_TAX", header.DOCTAX);
                    pref.putString("DOC_DATE", header.DOCDate);
                    pref.putString("DRIVER", header.DRIVER);
                    pref.putString("TRUCK", header.TRUCKREGNO);
                    pref.putBoolean("VALIDATE_LINES", VALIDATE_LINES);
                    pref.putString("PROCESS_TYPE", "GRV");
                    pref.apply();
                    save_result.put(0, "0");
                    save_result.put(1, "Done");
                }
                else {
                    // A failed local write empties the trolley tables and deletes the detail rows
                    // under the new GRV number, and an E-0001 error replaces the server's success
                    // status.
                    sDB.clearTrolley();
                    sDB.clearTrolleySub();
                    GLOBAL_SESSION.myDB.deleteGRVDet(header.CO,header.Branch,header.TXTP,header.GRVno);
                    save_result.put(0,"E-0001");
                    save_result.put(1,"Failed To Save GRV Header On The Local DB!!");
                }
            }
            // A non-zero server status is returned unchanged, so its message at key 1 reaches the
            // error dialog.
            return save_result;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> response) {
                // The saving status is hidden before the result is checked.
                StatusView(false, "");
                try {
                    String result_0 = response.get(0);
                    String result_1 = response.get(1);
                    // An empty status shows the message without closing; status 0 closes with
                    // RESULT_OK and the extras Status 0 and OPENGRV true.
                    if (result_0.isEmpty()) {
                        ErrorDialog(result_1);
                        return;
                    }
                    if (result_0.equalsIgnoreCase("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        intent.putExtra("OPENGRV", true);
                        setResult(Activity.RESULT_OK, intent);
                        curActivity.finish();
                    } else {
                        ErrorDialog(result_1);
                    }
                } catch (Exception ex) {
                    ErrorDialog(ex.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions thrown in the background callable, including JSON parsing errors,
                // arrive here and are only shown; if they came after the trolley tables were
                // cleared, those tables stay empty.
                ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
