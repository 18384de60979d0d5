/*
 * Shows the GRV headers from the session's local database in a recycler list, with the count in
 * the header total and footer and an empty-state view when there are none. onCreate rebuilds the
 * session when it needs a restart, sets up the header, power button, cloud icon and empty image,
 * then loads the list once; pulling to refresh reloads it. Each load builds a new adapter from a
 * fresh query, and a tap passes the tapped header as the HEADER extra to the details screen.
 */
package com.solrinix.genreceiving.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.SplashActivity;
import com.solrinix.genreceiving.view.widget.RecyclerGRVHdrAdapter;

import java.util.List;

/**
 * The GRV headers stored on this device, the last stored first, with the ok icon once saved. A
 * tap opens the GRV's details from the server.
 */
public class LastReceivingsActivity extends MyAppActivity {
    private RecyclerView listDoc;
    private View EmptyView;
    private TextView MessageEmpty, txtFooter, txtTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_r_v_details);
        Binding(SplashActivity.class);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Rebuilds the shared session from the app id saved in LOCAL_SESSION when NeedsRestart
        // reports it, since RefreshMethod below reads myDB from it.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(this, new LOCAL_SESSION(this).APP_ID);
        }
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml("<b>GRVs</b>"));
        findViewById(R.id.btnPower).setOnClickListener(v -> finish());
        ImageView imgLogo = findViewById(R.id.imgLogo);
        // The icon shows connectivity only at creation; nothing here updates it while the screen
        // stays open.
        imgLogo.setImageResource(Utils.isNetworkConnected(this) ? R.drawable.cloud : R.drawable.cloud_cross);
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(this, ""));
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        Utils.DisplayImage(this, GLOBAL_SESSION.Full_IMAGE_URL_360, findViewById(R.id.imgEmpty));
        txtFooter = findViewById(R.id.txtFooter);
        txtTotal = findViewById(R.id.txtTotal);
        listDoc = findViewById(R.id.lstEvents);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped at once because the reload runs synchronously on the main
            // thread.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });
        RefreshMethod();
    }

    void RefreshMethod() {
        List<STKGRVHeader> records = GLOBAL_SESSION.myDB.getGRVs();
        RecyclerGRVHdrAdapter adapter = new RecyclerGRVHdrAdapter(this, records);
        listDoc.setAdapter(adapter);
        // The listener indexes the same records list the adapter was built with, so positions line
        // up with the rows shown.
        adapter.setOnClickListner((view, position) ->
                startActivity(new Intent(this, GRVDetailsActivity.class).putExtra("HEADER", records.get(position))));
        txtTotal.setText(String.valueOf(records.size()));
        txtFooter.setText(Utils.fromHtml("Records <b>" + records.size() + "</b>"));
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        listDoc.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
        EmptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
