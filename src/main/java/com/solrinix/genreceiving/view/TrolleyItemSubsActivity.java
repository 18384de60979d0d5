/*
 * Records serial numbers against one trolley item passed in the launching intent under
 * "TROLLEYITEM". onCreate binds the views and loads the global session profile if none is loaded,
 * then SetupPage loads local parameters off the main thread and, on a "0" status, RefreshMethod
 * reads the item's stored serials through SQLliteDB and rebuilds the list. Serials come from typed
 * entry (Enter or Search) or from the scan listener; each is stored and the list is reloaded, up
 * to the item's quantity. onResume and onPause pair the network-status receiver and
 * NetworkCheckService, which switch the cloud icon.
 */
package com.solrinix.genreceiving.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;
import com.solrinix.genreceiving.control.SQLliteDB;
import com.solrinix.genreceiving.view.widget.RecyclerTrolleySubsAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TrolleyItemSubsActivity extends MyAppActivity {

    /**
     * Assigned to this at the start of onCreate's setup, so every helper below relies on onCreate
     * having run first.
     */
    private MyAppActivity curActivity = null;


    TextView txtLogo;
    private TextView edtHeaderDetails;
    private TextInputEditText edtStockcode;
    private SQLliteDB sDB;
    private RecyclerView listDoc;
    private LOCAL_SESSION session;
    private View EmptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView MessageEmpty;
    private ImageView imgLogo;

    /**
     * Replaced on every RefreshMethod call; the adapter, the delete callback and both quantity
     * checks all read this same list, so positions and counts match the latest reload.
     */
    private List<SubTrolleyItem> resultItems = new ArrayList<>();
    /**
     * Stays null when the intent has no "TROLLEYITEM" extra, in which case RefreshMethod closes
     * the screen.
     */
    private TrolleyItem TROLLEY_ITEM = null;

    void Out() {

        curActivity.finish();
    }

    /**
     * Reads the item extra, then initialises the global session only when no profile is loaded or
     * its primary database name is null or empty; otherwise the loaded profile is reused.
     */
    void DB_INI() {


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("TROLLEYITEM")) {
                TROLLEY_ITEM = (TrolleyItem) extras.get("TROLLEYITEM");
            }
        }

        if (GLOBAL_SESSION.CurrentProfile != null && GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME != null
                && !GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            //Already Loaded
        } else {
            // ini runs before LoadLocalParameters, and both use the APP_ID and USERCODE held by
            // the local session created in onCreate.
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }

    }

    private void loadHeader_Controls() {

        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml("Serials"));
        ImageButton btnOut = findViewById(R.id.btnPower);
        btnOut.setOnClickListener(v -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // Sets the initial icon from device connectivity; the network-status receiver later
        // replaces it with the server-reachable result.
        boolean bConn = Utils.isNetworkConnected(curActivity);

        if (bConn) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }

        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    void loadEmpty_Controls() {

        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    private void ShowRecords(boolean show) {

        // The empty message is set on every call, whether or not the empty view is shown.
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the screen from the database: header text, a fresh list read, a new adapter and the
     * empty/list toggle. The header title is then replaced by the GRV number, overriding the
     * "Serials" text set earlier.
     */
    void RefreshMethod() {
        if (TROLLEY_ITEM != null) {
            edtHeaderDetails.setText(Utils.fromHtml("<b>" + TROLLEY_ITEM.getDescription1() +
                    "</b><br><br>Stock Code:<b>" + TROLLEY_ITEM.getStockCode() +
                    "</b><br>Target Quantity: <b>" + Utils.formatWeight(TROLLEY_ITEM.getQuantity()) + "</b>"));

            // For example, an item with quantity 3 and three stored rows gives a size of 3, and
            // both entry paths then refuse a fourth serial.
            resultItems = sDB.getTrolleyItemSub(TROLLEY_ITEM.getStockCode(), TROLLEY_ITEM.getLinkCode());

            RecyclerTrolleySubsAdapter Sadapter = new RecyclerTrolleySubsAdapter(curActivity, resultItems);
            listDoc.setAdapter(Sadapter);
            // position indexes the resultItems list of this refresh; after the row is deleted by
            // recID, RefreshMethod runs again so the list and the count reflect the database.
            Sadapter.setOnDeleteClickListner((view2, position) -> {
                SubTrolleyItem serial = resultItems.get(position);
                if (serial != null) {
                    sDB.deleteTrolleySub(serial.recID);
                }
                RefreshMethod();
            });
            registerForContextMenu(listDoc);

            ShowRecords(!resultItems.isEmpty());
            edtStockcode.requestFocus();
            txtLogo.setText(Utils.fromHtml("GRV: " + session.GRV_NO));

        } else {
            finish();
        }
    }

    void loadMain_Controls() {

        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        edtHeaderDetails = findViewById(R.id.edtHeaderDetails);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(layoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // Reloading is synchronous on the main thread, so the spinner is cleared at once rather
        // than after a load.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        edtStockcode.setOnKeyListener((view, keyCode, event) -> {
            // Only ACTION_DOWN is handled so one Enter press stores one serial instead of two
            // (down and up); returning true consumes the key, other keys fall through to the
            // field.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                EditSerialNumber();
                return true;
            }
            return false;
        });

        // A non-empty scan is stored as a serial for this trolley item, the same as typed entry,
        // and stops at the target quantity as typed entry does.
        setOnScanListner((data, type) -> {
            // A non-empty scan is stored as a serial for this trolley item, the same as typed
            // entry, and stops at the target quantity as typed entry does.
            if (TROLLEY_ITEM.getQuantity() <= resultItems.size()) {
                ErrorDialog("Maximum Number Of Serial numbers Reached.<br>GRV Quantity: <b>" + Utils.formatWeight(TROLLEY_ITEM.getQuantity()) + "</b><br/>Serials Totals: <b>" + Utils.formatWeight(resultItems.size()) + "</b>");
            } else if (!data.isEmpty()) {

                // Scanned data is used as received, not trimmed as typed entry is, so a scan of
                // only spaces passes the empty check. The new row copies the parent's stock code,
                // link code, barcode and title, and takes its LINENO as PARENT.
                SubTrolleyItem itm = new SubTrolleyItem();
                itm.StockCode = TROLLEY_ITEM.getStockCode();
                itm.LinkCode = TROLLEY_ITEM.getLinkCode();
                itm.Barcode = TROLLEY_ITEM.getBarcode();
                itm.Code = data;
                itm.Title = TROLLEY_ITEM.getDescription1();
                itm.PARENT = TROLLEY_ITEM.LINENO;

                // After storing, RefreshMethod reloads the list, so the next cap check counts the
                // new row.
                sDB.updateTrolleyItemSub(itm);
                edtStockcode.setText("");
                edtStockcode.requestFocus();
                RefreshMethod();
            } else {
                edtStockcode.setError("Please Enter Serial Number!");
                edtStockcode.requestFocus();
            }
        });

        //Load Values
        SetupPage();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu_subs, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deletion itself happens through the adapter's delete listener in RefreshMethod; this
        // handler can at most show a toast.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The RecyclerView list gives no menu info, so no row is known and nothing is shown.
        if (info == null) {
            return true;
        }
        int index = info.position;

        if (item.getItemId() == R.id.delete) {
            // index is the list position and is used directly as an index into resultItems.
            SubTrolleyItem serial = resultItems.get(index);

            if (serial != null) {
                Toast.makeText(this, serial.Code, Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the setup steps, so every findViewById below finds its
        // view.
        setContentView(R.layout.activity_trolley_item_subs);
        try {

            Binding(SplashActivity.class);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this;
            // Order matters: sDB and session must exist before DB_INI reads session.APP_ID, and
            // the empty and header views are bound before loadMain_Controls starts SetupPage,
            // whose result reaches ShowRecords and txtLogo.
            sDB = new SQLliteDB(curActivity);
            session = new LOCAL_SESSION(this);

            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            e.fillInStackTrace();
            // A failure in any setup step is shown in a dialog and the activity stays open with
            // whatever was bound.
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // The action string must match the one the receiver compares against.
            IntentFilter intentFilter = new IntentFilter("network_status");
            // From API 33 the receiver is registered with an explicit exported flag; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                curActivity.registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                curActivity.registerReceiver(networkStatusReceiver, intentFilter);
            }


            // Started on every resume and stopped in onPause, so the check runs only while this
            // screen is in the foreground.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Mirrors onResume; if registration failed there, unregistering throws, and the
            // exception is caught and shown.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));

        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    // A missing "server_reachable" extra counts as false and shows the
                    // crossed-cloud icon.
                    boolean isNetworkReachable = intent.getBooleanExtra("server_reachable", false);

                    if (isNetworkReachable) {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            }
        }
    };

    /**
     * Shows a wait status, runs LoadLocalParameters on an IO thread and handles the result on the
     * main thread. This runs even when DB_INI has already loaded the parameters.
     */
    private void SetupPage() {
        StatusView(true, "Please Wait..");
        Observable.fromCallable(() -> GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> array) {


                        // The wait status is hidden before the result is examined, so it is
                        // cleared on success and on any error path reached from here.
                        StatusView(false, "");
                        try {
                            // Index 0 holds a status and index 1 a message: {0:"0"} refreshes the
                            // list, while {0:"1", 1:"text"} or an empty status shows "text". A
                            // null status throws, and the exception message is shown by the catch
                            // below.
                            if (!array.get(0).isEmpty()) {
                                boolean response = array.get(0).equalsIgnoreCase("0");

                                if (response) {

                                    RefreshMethod();

                                } else {
                                    ErrorDialog(array.get(1));

                                }
                            } else {
                                ErrorDialog(array.get(1));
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
                        //Completed
                    }
                });
    }


    /**
     * Typed-entry counterpart of the scan listener: same cap check and same stored fields, but the
     * text is trimmed first, so "  A12 " is stored as "A12".
     */
    private void EditSerialNumber() {

        if (TROLLEY_ITEM.getQuantity() <= resultItems.size()) {
            ErrorDialog("Maximum Number Of Serial numbers Reached.<br>GRV Quantity: <b>" + Utils.formatWeight(TROLLEY_ITEM.getQuantity()) + "</b><br/>Serials Totals: <b>" + Utils.formatWeight(resultItems.size()) + "</b>");
        } else {
            // requireNonNull throws if the field returns no Editable, instead of failing later in
            // toString.
            String sNumber = Objects.requireNonNull(edtStockcode.getText()).toString().trim();

            if (!sNumber.isEmpty()) {
                SubTrolleyItem itm = new SubTrolleyItem();
                itm.StockCode = TROLLEY_ITEM.getStockCode();
                itm.LinkCode = TROLLEY_ITEM.getLinkCode();
                itm.Barcode = TROLLEY_ITEM.getBarcode();
                itm.Code = sNumber;
                itm.Title = TROLLEY_ITEM.getDescription1();
                itm.PARENT = TROLLEY_ITEM.LINENO;

                sDB.updateTrolleyItemSub(itm);
                edtStockcode.setText("");
                edtStockcode.requestFocus();
                RefreshMethod();
                edtStockcode.requestFocus();
            } else {
                edtStockcode.setError("Please Enter Serial Number!");
                edtStockcode.requestFocus();
            }
        }
    }

}
