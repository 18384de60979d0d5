/*
 * Shows creditor records as cards, each titled with the account and name and filled with contact
 * lines followed by the business address. RecyclerView calls onCreateViewHolder to inflate a card
 * and cache its two text views in CustomViewHolder, then calls onBindViewHolder to fill them for a
 * position. A tap on a card goes to the listener given to setOnClickListner, along with the card's
 * position, so that listener must be set before any card can be tapped.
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
import com.solrinix.genesis_core.model.CRDMASTER;
import com.solrinix.genreceiving.R;

import java.util.List;

public class RecyclerCreditorSelAdapter extends RecyclerView.Adapter<RecyclerCreditorSelAdapter.CustomViewHolder> {
    private final List<CRDMASTER> feedItemList;
    private ClickListener clickListener;

    public RecyclerCreditorSelAdapter(List<CRDMASTER> feedItemList) {
        this.feedItemList = feedItemList;

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so the layout parameters on its XML root are
        // not applied; the explicit parameters below make each card fill the list's width and wrap
        // its height to the content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_card, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerCreditorSelAdapter.CustomViewHolder customViewHolder, int i) {
        try {
            CRDMASTER  feedItem = feedItemList.get(i);
            String detail="";

            // Each address part is added only when non-empty, so blank parts leave no empty line;
            // these fields must be non-null for isEmpty to run. Every part except the postcode
            // ends in a line break.
            if (!feedItem.BUSADDRESS1.isEmpty())
                detail=detail+feedItem.BUSADDRESS1+"<br>";
            if (!feedItem.BUSADDRESS2.isEmpty())
                detail=detail+feedItem.BUSADDRESS2+"<br>";
            if (!feedItem.BUSADDRESS3.isEmpty())
                detail=detail+feedItem.BUSADDRESS3+"<br>";
            if (!feedItem.BUSADDRESS4.isEmpty())
                detail=detail+feedItem.BUSADDRESS4+"<br>";
            if (!feedItem.BUSPOSTCODE.isEmpty())
                detail=detail+feedItem.BUSPOSTCODE;

            String detail2="";

            // The contact parts follow the same rule, each as a label with a bold value; only the
            // last one, TELEPHONE2, has no trailing break.
            if (!feedItem.CONTACT.isEmpty())
                detail2=detail2+"Person: <b>"+feedItem.CONTACT+"</b><br>";

            if (!feedItem.EMAIL.isEmpty())
                detail2=detail2+"Email: <b>"+feedItem.EMAIL+"</b><br>";

            if (!feedItem.CELLPHONE.isEmpty())
                detail2=detail2+"Cell: <b>"+feedItem.CELLPHONE+"</b><br>";

            if (!feedItem.TELEPHONE.isEmpty())
                detail2=detail2+"Tel: <b>"+feedItem.TELEPHONE+"</b><br>";

            if (!feedItem.TELEPHONE2.isEmpty())
                detail2=detail2+"Tel2: <b>"+feedItem.TELEPHONE2+"</b>";

            // Adds a break between the contact block and the address. Example: with only EMAIL
            // "a@b" and BUSPOSTCODE "1234" set, the body shows "Email: a@b", then a blank line,
            // then "1234", because the email line already ends in a break.
            detail2=detail2+"<br>"+detail;

            customViewHolder.edtBody.setText(Utils.fromHtml(detail2));
            customViewHolder.edtTitle.setText(Utils.fromHtml(feedItem.ACCOUNT + " - <b>" + feedItem.NAME+"<b>"));

            // The listener receives the index this row was bound with.
            customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, i));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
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

        public CustomViewHolder(View view) {
            super(view);

            this.edtTitle = view.findViewById(R.id.txtTitle);
            this.edtBody = view.findViewById(R.id.txtBody) ;
        }
    }
}
