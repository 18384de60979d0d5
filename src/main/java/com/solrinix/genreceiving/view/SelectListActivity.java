/*
 * Generic searchable picker for one server record. Subclasses supply the header text, the search
 * call and a row adapter, and this class handles layout, loading and the result. onCreate binds
 * the views and runs RefreshMethod, which calls search(query) on an RxJava io thread and hands the
 * list to ShowRecords on the main thread. The first open, the search box and pull-to-refresh all
 * go through that path with the current query. onResume and onPause pair the network receiver with
 * NetworkCheckService, so the cloud icon follows server reachability only while the screen is
 * visible.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

/**
 * A searchable list of the server's records, the tapped one returned to the caller with Status
 * "0"; the power button and back return Status "0" alone, as SelectOrderActivity does.
 */
public abstract class SelectListActivity<T> extends MyAppActivity {
    /**
     * Kept so the logo's click lambda can pass this screen to Utils.OpenAbout.
     */
    private MyAppActivity curActivity = null;
    /**
     * The words last submitted from the search box, trimmed. It stays empty until then, so the
     * first load searches with "" and pull-to-refresh reuses the last submission rather than the
     * box's current text.
     */
    private String query = "";
    private RecyclerView listDoc;
    private View EmptyView;
    private TextView MessageEmpty, txtFooter;
    private ImageView imgLogo;

    /** The screen's header text. */
    protected abstract String title();

    /** The records matching the words, from the server. */
    protected abstract List<T> search(String words);

    /** An adapter showing the records whose row tap calls select. */
    protected abstract RecyclerView.Adapter<?> adapter(List<T> records);

    /** Returns the chosen record to the caller under its extra. */
    protected void select(Intent result) {
        // Status is added to the intent the subclass built, so it travels beside the record extra.
        setResult(RESULT_OK, result.putExtra("Status", "0"));
        finish();
    }

    private void Out() {
        setResult(RESULT_OK, new Intent().putExtra("Status", "0"));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each subclass shares this layout, so the view ids looked up below must exist in it.
        setContentView(R.layout.activity_select_order);
        Binding(SplashActivity.class);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        curActivity = this;
        LOCAL_SESSION session = new LOCAL_SESSION(this);
        // Runs before the views below read GLOBAL_SESSION values and before the first search uses
        // GLOBAL_SESSION.connection.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(this, session.APP_ID);
        }
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml(title()));
        findViewById(R.id.btnPower).setOnClickListener(v -> Out());
        imgLogo = findViewById(R.id.imgLogo);
        // The first icon reflects device connectivity; the receiver later replaces it with the
        // reported server reachability.
        imgLogo.setImageResource(Utils.isNetworkConnected(this) ? R.drawable.cloud : R.drawable.cloud_cross);
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        Utils.DisplayImage(this, GLOBAL_SESSION.Full_IMAGE_URL_360, findViewById(R.id.imgEmpty));
        txtFooter = findViewById(R.id.txtFooter);
        listDoc = findViewById(R.id.lstEvents);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is dismissed at once, because RefreshMethod shows its own loading
            // state through StatusView.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });
        TextInputEditText edtWords = findViewById(R.id.edtWords);
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter or Search runs a search. Returning false for every other
            // key lets normal typing through, and ignoring key-up avoids a second search per
            // press.
            if (event.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH)) {
                return false;
            }
            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
            RefreshMethod();
            return true;
        });
        // The first load uses the empty query.
        RefreshMethod();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("network_status");
        // From Android 13 onward, registerReceiver takes an explicit export flag; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkStatusReceiver, filter);
        }
        startService(new Intent(this, NetworkCheckService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each resume and pause adds and removes one
        // registration.
        unregisterReceiver(networkStatusReceiver);
        stopService(new Intent(this, NetworkCheckService.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as unreachable.
            imgLogo.setImageResource(intent.getBooleanExtra("server_reachable", false) ? R.drawable.cloud : R.drawable.cloud_cross);
        }
    };

    /**
     * fromCallable defers search until subscription, so the server call runs on the io scheduler.
     * Both outcomes return to the main thread and clear the loading view. An exception goes to
     * ErrorDialog with its message, and the list keeps whatever adapter it had.
     */
    private void RefreshMethod() {
        StatusView(true, "Loading Records...");
        Observable.fromCallable(() -> search(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::ShowRecords, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }

    private void ShowRecords(List<T> records) {
        StatusView(false, "");
        // For example, 3 records give the footer "Records <b>3</b>", with the count shown in bold.
        txtFooter.setText(Utils.fromHtml("Records <b>" + records.size() + "</b>"));
        // Each load gets a fresh adapter from the subclass, replacing the previous results.
        listDoc.setAdapter(adapter(records));
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        // Exactly one of the list and the empty form is visible; an empty result shows the empty
        // form and its message.
        listDoc.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
        EmptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        // The connection's ErrorMessage is checked after the records are shown, so a search that
        // returned a list can still raise the dialog.
        if (!GLOBAL_SESSION.connection.ErrorMessage.isEmpty()) {
            ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage);
        }
    }
}
