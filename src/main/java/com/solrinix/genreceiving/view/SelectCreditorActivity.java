/*
 * Plugs creditor search into the shared list screen: SelectListActivity calls search off the main
 * thread with the submitted words, passes the result to adapter, and a tapped row goes back
 * through select with the creditor under the "CRDMASTER" extra.
 */
package com.solrinix.genreceiving.view;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.CRDMASTER;
import com.solrinix.genreceiving.view.widget.RecyclerCreditorSelAdapter;

import java.util.List;

/**
 * Searches the server's creditors and returns the tapped one with Status "0" and CRDMASTER.
 */
public class SelectCreditorActivity extends SelectListActivity<CRDMASTER> {

    @Override
    protected String title() {
        return "Select Creditor";
    }

    @Override
    protected List<CRDMASTER> search(String words) {
        return GLOBAL_SESSION.connection.SearchCreditors(words);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<CRDMASTER> records) {
        RecyclerCreditorSelAdapter adapter = new RecyclerCreditorSelAdapter(records);
        // records is the same list the adapter displays, so the tapped position indexes it
        // directly.
        adapter.setOnClickListner((view, position) -> select(new Intent().putExtra("CRDMASTER", records.get(position))));
        return adapter;
    }
}
