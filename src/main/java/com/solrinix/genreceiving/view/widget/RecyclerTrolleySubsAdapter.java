/*
 * Binds a list of sub trolley items to rows from the stock_list layout, showing each item's Code
 * as the title and its Title as the body, both parsed as HTML. Every row shows a delete button
 * that reports the bound position to the listener registered through setOnDeleteClickListner. Row
 * contents are set in work posted to the main looper, so they appear on a later pass of the main
 * thread.
 */
package com.solrinix.genreceiving.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genreceiving.R;

import java.util.List;

/**
 * RecyclerView Adapter class for showing Feed items in RecyclerView
 */
public class RecyclerTrolleySubsAdapter extends RecyclerView.Adapter<RecyclerTrolleySubsAdapter.CustomViewHolder> {

    private final Context mContext;
    /**
     * Read by position in each bind; a null list yields zero rows in getItemCount.
     */
    private final List<SubTrolleyItem> feedItemList;
    private RecyclerTrolleySubsAdapter.DeleteClickListener deleteClickListener;

    //Constructor with parameter
    public RecyclerTrolleySubsAdapter(Context context, List<SubTrolleyItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    //Override methods of RecyclerView.Adapter
    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate layout using xml file stock_list.xml
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stock_list, null);

            // The row is inflated without a parent, so width and height params are set here to
            // stretch it across the list.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerTrolleySubsAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // The posted work reads the item at the position captured at bind time.
                SubTrolleyItem feedItem = feedItemList.get(i);
                // The body view receives Title and the title view receives Code.
                customViewHolder.txtBody.setText(Utils.fromHtml(feedItem.Title));
                customViewHolder.txtTitle.setText(Utils.fromHtml(feedItem.Code));

                // Delete is made visible on every bind and wired to report position i.
                customViewHolder.btnDelete.setVisibility(View.VISIBLE);
                customViewHolder.btnDelete.setOnClickListener(v -> deleteClickListener.onItemDelete(v, i));

            });
        } catch (Exception ex) {
            // Exceptions thrown while posting are reported in a long toast with their message.
            ex.fillInStackTrace();
            Toast.makeText(mContext,"Error:"+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * View Holder class which extends RecyclerView.ViewHolder
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtBody;
        Button btnDelete;
        CustomViewHolder(View view) {
            super(view);
            // Looks up the title, body and delete button by id; the button here is a plain Button,
            // not an ImageButton.
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.txtBody = view.findViewById(R.id.txtBody);
            this.btnDelete = view.findViewById(R.id.btnDelete);

        }
    }


    public void setOnDeleteClickListner(RecyclerTrolleySubsAdapter.DeleteClickListener mListener) {
        // A later call replaces the earlier listener, so only one is kept.
        this.deleteClickListener = mListener;
    }

    //Define interfaces for onItemDelete
    public interface DeleteClickListener {
        /**
         * pos is the adapter position captured at bind time, not re-read when the click happens.
         */
        public void onItemDelete(View v, int pos) ;
    }

}
