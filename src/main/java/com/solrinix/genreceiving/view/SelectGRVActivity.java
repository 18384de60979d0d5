/*
 * Supplies GRV search to the shared list screen and carries the caller's process type through it.
 * The type is read from the starting intent, marks the header when it is a scan sheet, and goes
 * back with the tapped GRV so the caller knows which card the pick belongs to.
 */
package com.solrinix.genreceiving.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genreceiving.view.widget.RecyclerGRVHdrSelAdapter;

import java.util.List;

/**
 * Lists the server's GRVs, searchable, and returns the tapped one with Status "0", STKGRVHEADER and
 * the PROCESS_TYPE ("GRV" or "SCAN_SHEET") it was opened with.
 */
public class SelectGRVActivity extends SelectListActivity<STKGRVHeader> {
    private String processType = "GRV";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the extra the type stays "GRV".
        if (getIntent().hasExtra("PROCESS_TYPE")) {
            processType = getIntent().getStringExtra("PROCESS_TYPE");
        }
        // Must come after the extra is read, because the base onCreate calls title() and starts
        // the first search.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String title() {
        // equalsIgnoreCase accepts any casing of SCAN_SHEET; the base passes the header through
        // Utils.fromHtml, so the <b> tag shows as bold.
        return "Select GRV" + (processType.equalsIgnoreCase("SCAN_SHEET") ? " <b>Scan Sheet</b>" : "");
    }

    @Override
    protected List<STKGRVHeader> search(String words) {
        return GLOBAL_SESSION.connection.SearchGRVs(words);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<STKGRVHeader> records) {
        RecyclerGRVHdrSelAdapter adapter = new RecyclerGRVHdrSelAdapter(records);
        adapter.setOnClickListner((view, position) ->
                select(new Intent().putExtra("STKGRVHEADER", records.get(position)).putExtra("PROCESS_TYPE", processType)));
        return adapter;
    }
}
