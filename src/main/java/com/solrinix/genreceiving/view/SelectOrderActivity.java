/*
 * Searches purchase orders with status "O" or "P", one page at a time, and shows them in a list
 * with a row of numbered pager buttons. The chosen order goes back to the caller as the activity
 * result. onCreate reads the WORD and SELECTABLE extras, restores the global session if it needs a
 * restart, and binds the views. The last step, loadMain_Controls, starts the first search.
 * RefreshMethod is the single loader: the search box, swipe refresh and pager buttons all call it,
 * and they share the query and last_page fields. While the screen is resumed, a broadcast receiver
 * and a network check service keep the cloud logo in step with server reachability.
 */
package com.solrinix.genreceiving.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solrinix.genesis_core.model.PURORDHeader;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;
import com.solrinix.genreceiving.view.widget.RecyclerPURORDHeaderAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list tap, back press or power tap finishes the activity with RESULT_OK and Status "0". Only
 * a tap on an order with a non-empty ACCOUNT also adds the order under PURORDHEADER.
 */
public class SelectOrderActivity extends MyAppActivity {
    private LOCAL_SESSION session;
    /**
     * Page size passed to every search, so each page holds at most 12 orders.
     */
    private final int pagemax = 12;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView txtFooter;
    private LinearLayout vwPager;
    /**
     * Set to this in onCreate. The lambdas, the receiver and the RxJava observer use it, so none
     * of them may run before onCreate has assigned it.
     */
    private MyAppActivity curActivity = null;
    private RecyclerView listDoc;
    private RecyclerPURORDHeaderAdapter objAdapter;
    private View EmptyView;
    private TextView MessageEmpty;
    private ImageView imgLogo;
    /**
     * Defaults to true when the caller sends no SELECTABLE extra. Here it only chooses whether the
     * header reads "Select Order" or "View Order".
     */
    private boolean SELECTABLE = true;
    /**
     * Search text sent to the server. It starts from the WORD extra and is replaced when Enter or
     * Search is pressed in the text box.
     */
    private String query = "";
    /**
     * Page most recently requested, kept so a swipe refresh reloads the same page instead of going
     * back to page 1.
     */
    private int last_page = 1;
    /**
     * Returns to the caller without an order; the caller can tell this apart from a selection
     * because PURORDHEADER is missing.
     */
    private void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(RESULT_OK, intent);
        this.curActivity.finish();
    }

    /**
     * Relies on session already being built, because a restart reads session.APP_ID and
     * session.USERCODE. This is why onCreate creates LOCAL_SESSION before calling this.
     */
    private void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("WORD")){
                this.query = extras.getString("WORD");
            }
            if(extras.containsKey("SELECTABLE")){
                this.SELECTABLE = extras.getBoolean("SELECTABLE");
            }
        }
        // The global session is rebuilt and the user's local parameters reloaded only when it
        // reports that it needs a restart.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(this.curActivity, this.session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(this.curActivity, this.session.USERCODE);
        }
    }

    private void loadFooter_Controls() {
        this.txtFooter = findViewById(R.id.txtFooter);
    }

    /**
     * Also wires the power button to Out and the logo to the About screen.
     */
    private void loadHeader_Controls() {
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml((this.SELECTABLE ? "Select" : "View").concat(" Order")));
        findViewById(R.id.btnPower).setOnClickListener(view -> {
                Out();
        });
        this.imgLogo = findViewById(R.id.imgLogo);
        // Sets the first logo from a local connectivity check; after that, the network_status
        // receiver replaces it with the server reachability result.
        if (Utils.isNetworkConnected(curActivity)) {
            this.imgLogo.setImageDrawable(this.curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            this.imgLogo.setImageDrawable(this.curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(view ->
        {
            Utils.OpenAbout(this.curActivity,"");
        });
    }

    /**
     * Must run before any search finishes, because ShowRecords uses EmptyView and MessageEmpty;
     * onCreate calls it ahead of loadMain_Controls.
     */
    private void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView img = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(this.curActivity,GLOBAL_SESSION.Full_IMAGE_URL_360, img);
    }

    /**
     * true shows the list and hides the empty form; false does the reverse. The empty-form text is
     * reset on every call.
     */
    private void ShowRecords(boolean flag){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(flag){
            this.listDoc.setVisibility(View.VISIBLE);
            this.EmptyView.setVisibility(View.GONE);
        }
        else {
            this.listDoc.setVisibility(View.GONE);
            this.EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs last in onCreate because its final call to RefreshMethod needs the footer, pager and
     * empty views to be bound already.
     */
    private void loadMain_Controls() {
        this.vwPager = findViewById(R.id.pagePager);
        this.edtWords = this.findViewById(R.id.edtWords);
        this.listDoc = this.findViewById(R.id.lstEvents);
        this.swipeRefreshLayout = this.findViewById(R.id.swiperefresh);
        this.listDoc.setLayoutManager(new LinearLayoutManager(this));
        this.listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner stops at once and StatusView shows progress instead. The same page is
        // reloaded with the current query.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod( last_page);
        });
        this.edtWords.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Only the key-down of Enter or Search starts a search. Every other key returns false
            // so the text box still gets typed characters.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH)) {
                return false;
            }
            // A new search always starts again at page 1, because the old page number may be past
            // the end of the new results.
            query = edtWords.getText().toString().trim();
            RefreshMethod(1);
            return true;
        });
        // Fills the box with the WORD extra before the first load. setText does not fire the key
        // listener, so only the explicit RefreshMethod(1) call below searches.
        this.edtWords.setText(this.query);
        this.RefreshMethod(1);
        this.edtWords.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_order);
        // Any exception during setup is shown as a toast rather than closing the app, which can
        // leave some views unbound.
        try {
            Binding(SplashActivity.class);
            //making it full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.curActivity = this;
            this.session = new LOCAL_SESSION(this);
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rebuilt on every resume so a settings reload reads the current local session values.
            this.session = new LOCAL_SESSION(this.curActivity);
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ReloadSettings(this.curActivity, this.session);
            }
            IntentFilter filter = new IntentFilter("network_status");
            // From Android 13, a receiver registered at runtime must state whether it is exported,
            // so the flag is passed only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.networkStatusReceiver,filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.networkStatusReceiver, filter);
            }
            // The service is started here and stopped in onPause, so reachability broadcasts
            // arrive only while this screen is in the foreground.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If onResume failed before registering, this call throws. The catch turns that into a
            // toast.
            unregisterReceiver(this.networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Out() sets the result and finishes.
        Out();
    }

    /**
     * Handles only "network_status" broadcasts and switches the logo between the cloud and
     * cloud_cross drawables.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(intent == null || intent.getAction() == null)) {
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    // A missing server_reachable extra counts as unreachable and shows the crossed
                    // cloud.
                    if (intent.getBooleanExtra("server_reachable", false)) {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            }
        }
    };

    /**
     * Loads one page on an IO thread, then rebuilds the footer, pager buttons and list adapter on
     * the main thread. A call made while an earlier load is still running is not cancelled;
     * whichever result arrives last wins.
     */
    private void RefreshMethod(final int page) {
        this.last_page = page;
        StatusView(true, "Loading Records...");
        // Search exceptions are swallowed here and an empty list is returned, so onError is not
        // reached for them. Errors show up through connection.ErrorMessage in onNext.
        Observable.fromCallable(() -> {
            List<PURORDHeader> objRecs = new ArrayList<>();
            try {
                // Only orders with status "O" or "P" are requested.
                String[] Status = new String[]{"O","P"};
                objRecs = GLOBAL_SESSION.connection.SearchPurchaseOrders(query,Status, page, pagemax,true);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return objRecs;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PURORDHeader>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final List<PURORDHeader> objRecords) {
                        StatusView(false, "");
                        try {
                            // With a page count, the footer shows "current/total" and a pager is
                            // built. Without one, the footer shows only the number of records
                            // returned.
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {
                                txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                                vwPager.removeAllViews();
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(10, 5, 10, 5);
                                // Pager buttons: first page, previous page, current page, next page, last page
                                if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0 && GLOBAL_SESSION.connection.TOTAL_PAGES != 1) {
                                    // No pager buttons are drawn when the requested page is past
                                    // the total, or when there is only one page.
                                    if (page <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        // Upper bound for the forward loop below. Because it is
                                        // exclusive, only page + 1 gets a button. For example,
                                        // page 3 of 5 gives "<<", 2, 3, 4, ">>".
                                        int b = page + 2;
                                        // Page 1 gets neither a first-page button nor a
                                        // previous-page button.
                                        if (page > 1) {
                                            Button b0 = new Button(curActivity);
                                            b0.setLayoutParams(lp);
                                            b0.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            // Each button stores its target page in its tag, and
                                            // the shared click handler reads that tag back. The
                                            // "<<" button's tag is 1.
                                            b0.setTag(1);
                                            b0.setText("<<");
                                            b0.setHint("First Page");
                                            b0.setOnClickListener((view) -> {
                                                int pg = (int) view.getTag();
                                                RefreshMethod(pg);
                                            });
                                            vwPager.addView(b0);
                                            // Runs once, with i = page - 1, adding the single
                                            // previous-page button; the i > 0 guard keeps page 0
                                            // from appearing.
                                            for (int i = page - 1; i < page; i++) {
                                                if (i > 0) {
                                                    Button b0_ = new Button(curActivity);
                                                    b0_.setLayoutParams(lp);
                                                    b0_.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                    b0_.setTag(i);
                                                    b0_.setText(String.valueOf(i));
                                                    b0_.setHint("Page " + i);
                                                    b0_.setOnClickListener((view) -> {
                                                        int pg = (int) view.getTag();
                                                        RefreshMethod(pg);
                                                    });
                                                    vwPager.addView(b0_);
                                                }
                                            }
                                            // The current page is drawn with the button_normal
                                            // style and has no click listener, so tapping it does
                                            // nothing.
                                            if (page == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                Button b1 = new Button(curActivity);
                                                b1.setLayoutParams(lp);
                                                b1.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                                b1.setTag(page);
                                                b1.setText(String.valueOf(page));
                                                b1.setHint("Page " + page);
                                                vwPager.addView(b1);
                                            } else {
                                                Button b1 = new Button(curActivity);
                                                b1.setLayoutParams(lp);
                                                b1.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                                b1.setTag(page);
                                                b1.setText(String.valueOf(page));
                                                b1.setHint("Page " + page);
                                                vwPager.addView(b1);
                                            }
                                        } else {
                                            Button b1 = new Button(curActivity);
                                            b1.setLayoutParams(lp);
                                            b1.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            b1.setTag(page);
                                            b1.setText(String.valueOf(page));
                                            b1.setHint("Page " + page);
                                            vwPager.addView(b1);
                                        }
                                        for (int i = page + 1; i < b; i++) {
                                            // Stops at TOTAL_PAGES, so on the last page no forward
                                            // page button is added.
                                            if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                Button b2 = new Button(curActivity);
                                                b2.setLayoutParams(lp);
                                                b2.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                b2.setTag(i);
                                                b2.setText(String.valueOf(i));
                                                b2.setHint("Page " + i);
                                                b2.setOnClickListener((view) -> {
                                                    int pg = (int) view.getTag();
                                                    RefreshMethod(pg);
                                                });
                                                vwPager.addView(b2);
                                            }
                                        }
                                        // The ">>" button is tagged with TOTAL_PAGES and is left
                                        // out when the current page is already the last one.
                                        if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button b3 = new Button(curActivity);
                                            b3.setLayoutParams(lp);
                                            b3.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            b3.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                            b3.setText(">>");
                                            b3.setHint("Last Page");
                                            b3.setOnClickListener((view) -> {
                                                int pg = (int) view.getTag();
                                                RefreshMethod(pg);
                                            });
                                            vwPager.addView(b3);
                                        }
                                    }
                                }
                            } else {
                                txtFooter.setText(Utils.fromHtml("Records <b>" + objRecords.size() + "</b>"));
                            }
                            // A new adapter is built for each load, so the list shows only the
                            // current page's rows.
                            objAdapter = new RecyclerPURORDHeaderAdapter(objRecords,session.VATINDICATOR);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner((view, position) -> {
                                // Looks up the tapped row by position in the list captured for
                                // this load, which is the same list the adapter displays.
                                PURORDHeader objRecord = objRecords.get(position);
                                try {
                                    if (objRecord != null) {
                                        String account = objRecord.ACCOUNT;
                                        // An order with an empty ACCOUNT falls through to the
                                        // "Invalid Profile!!" dialog. A null ACCOUNT throws here,
                                        // and the catch shows the exception message instead.
                                        if (!account.isEmpty()) {
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "0");
                                            intent.putExtra("PURORDHEADER", objRecord);
                                            // The caller reads the selected order from the
                                            // PURORDHEADER extra; Status is "0" in this case too.
                                            setResult(RESULT_OK, intent);
                                            curActivity.finish();
                                            return;
                                        }
                                    }
                                    StatusView(false, "");
                                    Utils.MessageDialog(curActivity, "Error", "Invalid Profile!!", 1).show();
                                } catch (Exception e1) {
                                    StatusView(false, "");
                                    Utils.MessageDialog(curActivity, "Error", e1.getMessage(), 1).show();
                                }
                            });
                            // An empty result, which includes a search that threw, swaps the list
                            // for the "No Record Found!!" form.
                            ShowRecords(!objRecords.isEmpty());
                            // The list is shown first; a non-empty ErrorMessage from the search is
                            // then passed to FatalError.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.isEmpty()) {
                                FatalError(GLOBAL_SESSION.connection.ErrorMessage, true);
                            }
                        } catch (Exception ex) {
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
