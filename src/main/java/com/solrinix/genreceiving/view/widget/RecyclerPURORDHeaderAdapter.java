/*
 * Shows purchase order headers as three-line rows. The title holds the order number and name, the
 * body holds the reference, line count and a total, and the bottom line holds the order date. The
 * VAT_Indicator given to the constructor stays fixed for the adapter's life and picks which total
 * field every row shows. Taps are passed with the bound position to the listener set through
 * setOnClickListner, which must be set before any row is tapped.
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
import com.solrinix.genesis_core.model.PURORDHeader;
import com.solrinix.genreceiving.R;

import java.util.List;

public class RecyclerPURORDHeaderAdapter extends RecyclerView.Adapter<RecyclerPURORDHeaderAdapter.CustomViewHolder> {
    private final List<PURORDHeader> feedItemList;
    private ClickListener clickListener;
    /**
     * "E", compared ignoring case, selects TOTALEXCL; any other value, including an empty one,
     * selects TOTALINCL. It must be non-null for binding to fill a row.
     */
    private final String VAT_Indicator;

    public RecyclerPURORDHeaderAdapter(List<PURORDHeader> feedItemList, String vat_ind) {
        this.feedItemList = feedItemList;
        this.VAT_Indicator=vat_ind;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given to inflate, the XML root's layout parameters are dropped; full
        // width and wrapped height are set instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item_3_lines, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerPURORDHeaderAdapter.CustomViewHolder customViewHolder, int i) {
        try {
            PURORDHeader  feedItem = feedItemList.get(i);
            String detail="";

            // The reference line appears only when REFERENCE is non-empty. The line count and
            // total always follow it, and the total is last with no trailing break.
            if (!feedItem.REFERENCE.isEmpty())
                detail=detail+"Reference: <b>"+feedItem.REFERENCE+   "</b><br>";

            detail=detail+"Line(s): <b>"+feedItem.DETAILLINES+   "</b><br>";

            if (VAT_Indicator.equalsIgnoreCase("E"))
                detail=detail+"Total: <b>"+ Utils.formatDecimal(feedItem.TOTALEXCL)+   "</b>";
            else
                detail=detail+"Total: <b>"+ Utils.formatDecimal(feedItem.TOTALINCL)+   "</b>";

            // ORDERDATE is shown bold and unformatted, as stored.
            String orderDate="<b>"+feedItem.ORDERDATE+   "</b> ";

            customViewHolder.edtBottomLine.setText(Utils.fromHtml(orderDate));
            customViewHolder.edtBody.setText(Utils.fromHtml(detail));
            customViewHolder.edtTitle.setText(Utils.fromHtml(feedItem.ORDERNO + " - <b>" + feedItem.NAME+"<b>"));

            // The listener receives the index from this bind.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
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
