/*
 * Shows the detail lines of one Goods Received Voucher whose header the caller passes in the
 * "HEADER" intent extra. onCreate builds the session, then DB_INI reads the header and reloads
 * global settings if needed, and the load*_Controls methods bind views in a fixed order.
 * loadMain_Controls starts the first RefreshMethod, which either closes the screen (no header) or
 * calls SearchRecords to query the lines on an IO thread and render them on the main thread.
 * onResume and onPause pair the registration of the "network_status" receiver with starting and
 * stopping NetworkCheckService, and onActivityResult reacts to status codes returned by request 1.
 */
package com.solrinix.genreceiving.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;
import com.solrinix.genreceiving.view.widget.RecyclerGRVDetailsAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/***
 * Genesis Goods Received Voucher (GRV) Details.
 */

public class GRVDetailsActivity extends MyAppActivity {


    /**
     * Set to this in onCreate before any loader runs; the helpers, click handlers and network
     * receiver all use it as their context.
     */
    private MyAppActivity curActivity = null;
    private LOCAL_SESSION session;

    /**
     * Read from the "HEADER" extra in DB_INI; stays null when the extra is missing, which makes
     * RefreshMethod close the screen instead of querying.
     */
    private STKGRVHeader myHeader;
    TextView txtFooter;

    private View EmptyView;
    private TextView MessageEmpty;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView txtTotal;
    private ImageView imgLogo;

    /***
     * Release resource and close this Activity.
     */
    void Out() {
        // Reached from the power button, the back press and RefreshMethod when there is no header.
        curActivity.finish();
    }

    /**
     * Initialise database Parameters
     */
    void DB_INI(){
        // DB_INI runs in onCreate and again on status "xx", so the header is re-read from the same
        // intent each time.
        Bundle extras = getIntent().getExtras();
        if( extras != null) {
            if (extras.containsKey("HEADER")) 	{
                myHeader = (STKGRVHeader) extras.get("HEADER");
            }
        }
        // session must already exist here, since its APP_ID and USERCODE feed the
        // reinitialisation; onCreate builds it before calling DB_INI, and ini runs before
        // LoadLocalParameters.
        if(GLOBAL_SESSION.NeedsRestart()){
            GLOBAL_SESSION.ini(curActivity,session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity,session.USERCODE);
        }
    }

    /**
     * Load Footer Control
     */
    void loadFooter_Controls(){

        // Loaded before loadMain_Controls in onCreate, because the refresh it starts writes the
        // record count into this footer.
        txtFooter = findViewById(R.id.txtFooter);
    }

    /**
     * Load header Control anda link action
     */
    void loadHeader_Controls(){
        TextView txt = findViewById(R.id.txtHeader);
        // Without a header RefreshMethod closes the screen.
        txt.setText(Utils.fromHtml("GRV <b>" + (myHeader == null ? "" : myHeader.GRVno) + "</b> Details"));

        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(v -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // Sets the initial cloud icon from the device's connectivity; afterwards the network
        // receiver swaps it using the "server_reachable" extra.
        if(Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        }
        else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity,""));
    }

    /***
     * Initialise and create empty view
     */
    void loadEmpty_Controls(){
        // Loaded before the main controls so ShowRecords can toggle EmptyView once the first query
        // returns.
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);

        ImageView img = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity,GLOBAL_SESSION.Full_IMAGE_URL_360,img);
    }

    /***
     * Show records or Empty view .
     */
    private void ShowRecords(boolean value){
        // The empty message is rewritten on every call, so it is in place whenever the empty view
        // becomes visible.
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(value)
        {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh the main list
     */
    void RefreshMethod(){
        // Called for the first load, on swipe-to-refresh and on sub-form status "0".
        if (myHeader != null){
            // SearchRecords calls StatusView again straight away with its own "Please Wait..."
            // text.
            StatusView(true,"Loading Records...");
            SearchRecords();
        }else{
            Out();
        }
    }

    /***
     * Load Control details and Coonetcted with action
     */
    void loadMain_Controls(){
        txtTotal = findViewById(R.id.txtTotal);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(mLayoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; loading progress is shown through StatusView
            // instead.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        // Runs last in loadMain_Controls so listDoc and txtTotal are bound before results can
        // arrive.
        RefreshMethod();
    }

    /**
     * Primary Initiallise Method, called the first time .
     * @param savedInstanceState .
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the loaders below.
        setContentView(R.layout.activity_g_r_v_details);
        try{
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            // Order matters: DB_INI supplies myHeader for the header text, and the empty, header
            // and footer views must exist before loadMain_Controls starts the query.
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();

        }catch (Exception ex){
            // An exception here skips the remaining loaders, so fields such as imgLogo or listDoc
            // can stay null.
            ex.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Out finishes the screen after the default back handling.
        Out();
    }

    /**
     * Resume Application Activity while executing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The session is rebuilt on every resume; settings are reloaded only when the global
            // session reports it needs a restart.
            session = new LOCAL_SESSION(curActivity);
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
            IntentFilter filter = new IntentFilter("network_status");
            // From Android 13 a runtime-registered receiver must declare whether it is exported;
            // this one is registered as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }

            // Started on each resume and stopped in onPause, matching the receiver's registration
            // window.
            Intent intent = new Intent(this, NetworkCheckService.class);
            startService(intent);

        }catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Put Activity in pause mode while no being used.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If onResume failed before registering, unregisterReceiver throws; the catch turns
            // that into a toast.
            unregisterReceiver(networkStatusReceiver);
            Intent intent = new Intent(this, NetworkCheckService.class);
            stopService(intent);

        }catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Managed returned flow from sub activites.
     * @param requestCode .
     * @param resultCode .
     * @param data .
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // only handle request 1 with an OK result
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // Both default to empty; "MSG" is read after "Message", so when both keys are
                    // present the "MSG" value wins.
                    String Status = "";
                    String MSG = "";
                    Bundle extras = data.getExtras();
                    if( extras != null) {
                        if(extras.containsKey("Status"))    {
                            Status = extras.getString("Status");
                        }
                        if(extras.containsKey("Message"))   {
                            MSG = extras.getString("Message");
                        }
                        if(extras.containsKey("MSG"))       { // normal MSG
                            MSG = extras.getString("MSG");
                        }
                    }
                    // Status is lower-cased, so "X" closes like "x"; unknown codes do nothing. A
                    // key holding null makes requireNonNull throw, which the catch below reports.
                    switch (Objects.requireNonNull(Status).toLowerCase()) {
                        case "x":   // close (no infomessage)
                            finish();
                            break;
                        case "0":   // show message if any, then refresh
                            // Status "0" shows any message first and then reloads the list.
                            if(!Objects.requireNonNull(MSG).isEmpty()) {
                                FatalError("SUB_FORM", MSG,true);
                            }
                            RefreshMethod();
                            break;
                        case "1":   // alert message
                            // Status "1" only shows a message and does not refresh.
                            if(!Objects.requireNonNull(MSG).isEmpty()) {
                                FatalError("SUB_FORM", MSG,true);
                                break;
                            }
                            break;
                        case "xx":   // reload parameters
                            // Status "xx" re-reads the header and settings but leaves the current
                            // list as it is.
                            DB_INI();
                            break;
                    }

                } catch (Exception error) {
                    // Also reached when data is null, since data.getExtras() then throws.
                    StatusView(false,"");
                    error.fillInStackTrace();
                    Toast.makeText(this, "Error:" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Active only between onResume and onPause; it ignores intents whose action is not
     * "network_status".
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    // Get the network status from the intent extras
                    boolean serverAvailable = intent.getBooleanExtra("server_reachable", false);
                    // imgLogo is set in onCreate, but stays null when onCreate failed before it.
                    if (imgLogo == null) {
                        return;
                    }
                    // Handle network status change
                    if (serverAvailable) {
                        // curActivity is set whenever imgLogo is, so the null check above also
                        // covers it.
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            }
        }
    };

    /**
     * Load selected GRV details.
     */
    private void SearchRecords(){
        // The query runs on an IO thread and results are handled on the main thread, so the views
        // are only touched in onNext.
        StatusView(true,"Please Wait...");
        // A callable is used to perform background work that produces a result.
        Observable.fromCallable(() -> {
            List<STKGrvDetl> list = new ArrayList<>();
            try{
                // Exceptions here are swallowed and an empty list is returned, so the screen shows
                // the empty view and any error text left in connection.ErrorMessage is checked
                // after rendering.
                list = GLOBAL_SESSION.connection.GetGRV_DETAILS(myHeader.CO,myHeader.Branch,myHeader.TXTP,myHeader.GRVno);
                return list;
            }catch (Exception ex){
                ex.fillInStackTrace();
            }
            return list;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKGrvDetl>>() {

                    // The onSubscribe() method is called immediately to confirm the connection.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // The observer's onNext() method is called to emit each value.
                    @Override
                    public void onNext(List<STKGrvDetl> records) {
                        // The result from the callable is received here.
                        StatusView(false,"");
                        try
                        {
                            if(records != null)
                            {
                                // Each line adds its received plus free quantity; lines of 5+1 and
                                // 3+0 give 9, formatted through Utils.formatDecimal.
                                float TOTQTY=0;
                                for(STKGrvDetl item : records)
                                {
                                    TOTQTY = TOTQTY + (item.RECVQTY + item.RECVFREEQTY);
                                }
                                txtTotal.setText(Utils.formatDecimal(TOTQTY));
                                txtFooter.setText(Utils.fromHtml("Records <b>" + records.size() + "</b>"));

                                // A new adapter replaces the old one on every refresh, so the list
                                // always matches the latest query.
                                RecyclerGRVDetailsAdapter mAdapter = new RecyclerGRVDetailsAdapter(records);
                                listDoc.setAdapter(mAdapter);
                                mAdapter.setOnClickListner((view, position) -> {
                                    // Item clicks are not handled.
                                });

                                // An empty result hides the list and shows the empty view with "No
                                // Record Found!!".
                                ShowRecords(!records.isEmpty());

                                // Shown after the rows are rendered, so a partial result stays
                                // visible behind the message.
                                if (!GLOBAL_SESSION.connection.ErrorMessage.isEmpty()) {
                                    FatalError(GLOBAL_SESSION.connection.ErrorMessage,true);
                                }
                            }
                            else {
                                ShowRecords(false);
                                StatusView(false,"");
                                FatalError("X-0011","Oops,Record not found!!<br>Retrieving Issue.",true);
                            }
                        }
                        catch (Exception ex)
                        {
                            ShowRecords(false);
                            StatusView(false,"");
                            // Any rendering failure falls back to the empty view and reports the
                            // exception message under code X-0013.
                            FatalError("X-0013",ex.getMessage(),true);
                        }
                    }

                    // The onError() method is called when an error occurs.
                    @Override
                    public void onError(Throwable e) {
                        // RxJava 3 does not emit null, so a null list from the callable arrives
                        // here instead of in onNext.
                        ErrorDialog(e.getMessage());
                    }

                    // The onComplete() method is called when the request completes successfully.
                    @Override
                    public void onComplete(){
                    }
                });
    }

}
