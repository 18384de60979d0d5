/*
 * Shows goods received voucher headers in a selection list, one row each, built from the
 * select_item layout. The title has the voucher number and a status label, and the body lists
 * whichever document details are present. It has no line count and no status icon.
 * onCreateViewHolder inflates a row and caches its views, and onBindViewHolder fills them. Taps
 * are passed with the bound position to the listener set through setOnClickListner, which must be
 * set before any row is tapped.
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
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genreceiving.R;

import java.util.List;

public class RecyclerGRVHdrSelAdapter extends RecyclerView.Adapter<RecyclerGRVHdrSelAdapter.CustomViewHolder> {
    private final List<STKGRVHeader> feedItemList;
    private ClickListener clickListener;

    public RecyclerGRVHdrSelAdapter(List<STKGRVHeader> feedItemList) {
        this.feedItemList = feedItemList;

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the XML root are dropped and
        // replaced here with full width and wrapped height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerGRVHdrSelAdapter.CustomViewHolder customViewHolder, int i) {
        try {
            STKGRVHeader  feedItem = feedItemList.get(i);
            String grvno=feedItem.GRVno;
            String detail="";

            // Each text field adds a bold labelled line only when non-empty and must be non-null.
            // ORDERNO is numeric and is skipped when 0.
            if (!feedItem.GRVDATE.isEmpty())
                detail=detail+ "Date. <b>" +feedItem.GRVDATE+ "</b><br>";
            if (!feedItem.DOCREFERENCE.isEmpty())
                detail=detail+ "Doc Ref. <b>" +feedItem.DOCREFERENCE+ "</b><br>";
            if (!feedItem.DocNo.isEmpty())
                detail=detail+ "Doc No. <b>" +feedItem.DocNo+ "</b><br>";
            if (!feedItem.DOCDate.isEmpty())
                detail=detail+ "Doc Date. <b>" +feedItem.DOCDate+ "</b><br>";
            if (feedItem.ORDERNO != 0)
                detail=detail+ "Order No. <b>" +feedItem.ORDERNO+ "</b><br>";
            if (!feedItem.DRIVER.isEmpty())
                detail=detail+ "Driver <b>" +feedItem.DRIVER+ "</b><br>";
            if (!feedItem.TRUCKREGNO.isEmpty())
                detail=detail+ "Truck Reg No. <b>" +feedItem.TRUCKREGNO+ "</b><br>";

            // Every added line ends in a break, so the body always ends with one.
            customViewHolder.edtBody.setText(Utils.fromHtml(detail));

            String mText="NO: <b>"+grvno+"<b>";
            // Known one-letter GRVSTATUS codes map to bracketed labels, so "S" gives "NO: 123
            // [SCANNING]" for voucher "123". Matching is case-sensitive, and an unlisted code adds
            // no label.
            switch (feedItem.GRVSTATUS) {
                case "C":
                    mText=mText+" [<b>AUTHORISED</b>]";
                    break;
                case "O":
                    mText=mText+" [<b>OPEN</b>]";
                    break;
                case "X":
                    mText=mText+" [<b>PARKED</b>]";
                    break;
                case "R":
                    mText=mText+" [<b>READY.AUTH</b>]";
                    break;
                case "T":
                    mText=mText+" [<b>SCAN DONE/OPEN</b>]";
                    break;
                case "S":
                    mText=mText+" [<b>SCANNING</b>]";
                    break;
                case "V":
                    mText=mText+" [<b>PINS VERIFIED</b>]";
                    break;
                case "W":
                    mText=mText+" [<b>WAITING PINS</b>]";
                    break;
                case "P":
                    mText=mText+" [<b>PIN IMPORTED</b>]";
                    break;
                default:
                    break;
            }

            customViewHolder.edtTitle.setText(Utils.fromHtml(mText));
            // The listener receives the index this row was bound with.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty selection list.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(RecyclerGRVHdrSelAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView edtBody;
        protected TextView edtTitle;

        public CustomViewHolder(View view) {
            super(view);

            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody = view.findViewById(R.id.txtBody) ;
        }
    }
}
