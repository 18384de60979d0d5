/*
 * Shows the lines of a goods received voucher, one row per stock line, with a code-and-description
 * title, the received and free quantities, and a total on the bottom line. Rows come from a
 * three-line layout whose views CustomViewHolder caches, and onBindViewHolder fills them for each
 * position. Taps are passed with their position to the listener set through setOnClickListner,
 * which must be set before any row is tapped.
 */
package com.solrinix.genreceiving.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genreceiving.R;

import java.util.List;

public class RecyclerGRVDetailsAdapter extends RecyclerView.Adapter<RecyclerGRVDetailsAdapter.CustomViewHolder> {
    private final List<STKGrvDetl> feedItemList;
    private ClickListener clickListener;

    public RecyclerGRVDetailsAdapter(List<STKGrvDetl> feedItemList) {
        this.feedItemList = feedItemList;

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given to inflate, the XML root's layout parameters are dropped, so full
        // width and wrapped height are set here instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item_3_lines, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerGRVDetailsAdapter.CustomViewHolder customViewHolder, int i) {
        try {
            STKGrvDetl  feedItem = feedItemList.get(i);

            String stockCode=feedItem.STOCKCODE;

            // A non-empty LINKCODE replaces STOCKCODE in the title; LINKCODE must be non-null for
            // this check.
            if (!feedItem.LINKCODE.isEmpty())
                stockCode=feedItem.LINKCODE;

            // Both quantities are shown rounded to whole numbers by Math.round, with halves going
            // up, so 2.5 shows as 3.
            String descr="Quantity: <b>"+ Math.round(feedItem.RECVQTY)+   "</b><br>";
            descr=descr+"Free Quantity: <b>"+ Math.round(feedItem.RECVFREEQTY)+   "</b><br>";

            // The total adds the unrounded quantities, so it can differ from the sum of the shown
            // values: 2.4 and 1.4 show as 2 and 1, while the total shows formatDecimal of 3.8.
            customViewHolder.edtBottomLine.setText(Utils.fromHtml("Total: <b>"+Utils.formatDecimal(feedItem.RECVQTY+feedItem.RECVFREEQTY)+   "</b>"));
            customViewHolder.edtBody.setText(Utils.fromHtml(descr));
            customViewHolder.edtTitle.setText(Utils.fromHtml(stockCode + " - <b>" + feedItem.DESCRIPTION1+"<b>"));

            // The listener receives the index from this bind.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView edtBody;
        protected TextView edtTitle;
        protected TextView edtBottomLine;



        public CustomViewHolder(View view) {
            super(view);

            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody = view.findViewById(R.id.txtBody) ;
            this.edtBottomLine= view.findViewById(R.id.txtBottomLine);


        }

    }
}
