/*
 * Binds a list of trolley items to rows built from the trolley_item_till layout, showing for each
 * a quantity line, an HTML description and a total with either an estimated tile count or a serial
 * count fetched from the SQLite helper. The owning screen creates the adapter with its list and
 * database helper, then registers edit, delete and row click listeners through the setters. Rows
 * forward their bound position to those listeners. Each bind posts its work to the main looper, so
 * a row's text and colours are filled in on a later pass of the main thread rather than during
 * onBindViewHolder itself.
 */
package com.solrinix.genreceiving.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genreceiving.R;
import com.solrinix.genreceiving.control.SQLliteDB;

import java.util.List;

/**
 * RecyclerView Adapter class for showing Feed items in RecyclerView
 */
public class RecyclerTrolleyAdapter extends RecyclerView.Adapter<RecyclerTrolleyAdapter.CustomViewHolder> {

    private final Context mContext;
    /**
     * Backing list read by position on each bind and by getItemCount; a null list gives zero rows.
     */
    private final List<TrolleyItem> feedItemList;
    /**
     * Listener fields start unset and are set only through the setOn...Listner methods; the click
     * handlers wired in onBindViewHolder call them directly.
     */
    private EditClickListener editClickListener;
    private DeleteClickListener deleteClickListener;
    private ItemClickListener itemClickListener;
    /**
     * Queried once per bind for the number of sub-entries of an item, shown as the serial count.
     */
    private final SQLliteDB sDB;

    //Constructor with parameter
    public RecyclerTrolleyAdapter(Context context, List<TrolleyItem> feedItemList, SQLliteDB sdb) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.sDB=sdb;
    }

    //Override methods of RecyclerView.Adapter
    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate layout using xml file trolley_item_till.xml
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trolley_item_till, null);

        // Inflating with a null parent leaves the root without layout params, so full-width,
        // wrap-height params are set here to make each row span the list.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        try {
            // Both buttons are hidden before the posted work runs, so a recycled row shows no
            // stale buttons in the meantime; edit is shown again once binding completes.
            customViewHolder.btnDelete.setVisibility(View.GONE);
            customViewHolder.btnEdit.setVisibility(View.GONE);
            Handler handler = new Handler(Looper.getMainLooper());
            // The row is filled on a later pass of the main thread; i is the position captured at
            // bind time, used both for the lookup and for the click callbacks.
            handler.post(() -> {
                TrolleyItem feedItem = feedItemList.get(i);
                // Counted by stock code and link code; the result is only displayed when the item
                // is serial-tracked.
                int SubcountItems = sDB.getTrolleyItems_Sub_Counts(feedItem.getStockCode(), feedItem.getLinkCode());
                // Default text shows units and the quantity plus free quantity, rounded to the
                // item's decimals; for example, 10 plus 2 free gives a bold 12 after the "Qty."
                // label.
                String sQty="Unit " + Utils.formatWeight(feedItem.getUnits())+" - Qty. <font size=2 ><big><b>"+  Utils.formatWeight(Utils.sg_RoundTo(feedItem.getQuantity() +feedItem.getFreeQuantity(), feedItem.getQtyDecimal())) + "<b></big></font>";
                // Scale items show only the rounded quantity, without free quantity or units.
                if (feedItem.getScaleItem().equalsIgnoreCase("Y")){
                    sQty=" <font size=2 ><big><b>"+  Utils.formatWeight(Utils.sg_RoundTo(feedItem.getQuantity(), feedItem.getQtyDecimal())) + "<b></big></font>";
                }else if (feedItem.getTileItem().equalsIgnoreCase("Y")){
                    // Tile items add boxes converted to square meters: quantity 2, no free
                    // quantity, 3 boxes plus 1 free box at 1.5 per box gives 2 + 4 × 1.5 = 8
                    // before rounding.
                    sQty="Qty. <font size=2 ><big><b>"+  Utils.formatWeight(Utils.sg_RoundTo(feedItem.getQuantity() +feedItem.getFreeQuantity()+((feedItem.getNOOFBOX() +feedItem.getFreeNOOFBOX())*feedItem.getSQMBOX()), feedItem.getQtyDecimal())) + "<b></big></font>";
                }
                String sLocations = "";
                String sStockCode =  feedItem.getStockCode();
                // A non-empty link code replaces the stock code in the heading line.
                if (!feedItem.getLinkCode().isEmpty()) {
                    sStockCode=  feedItem.getLinkCode();
                }
                customViewHolder.edtQty.setText(Utils.fromHtml(sQty));

                // Description is built as HTML, and each optional field below is appended on its
                // own line only when it is non-empty or positive.
                String sDesc ="<b>" + sStockCode + "</b> - " + feedItem.getDescription1().trim()+ "<br>SERIAL TRACK:<b>" + (feedItem.getSerialTrack().equalsIgnoreCase("Y") ? "YES" : "NO") + "</b>";
                if (!feedItem.SizeCode.isEmpty()) {
                    sDesc = sDesc + ("<br>SIZECODE:<b>" + feedItem.SizeCode + "</b>");
                }
                if (!feedItem.getBarcode().isEmpty()) {
                    sDesc = sDesc + ("<br>BARCODE:<b>" + feedItem.getBarcode() + "</b>");
                }
                if (feedItem.OrderNo>0) {
                    sDesc = sDesc + ("<br>Order No.:<b>" + feedItem.OrderNo + "</b>");
                }
                if (feedItem.OrderLineNo>0) {
                    sDesc = sDesc + ("<br>Order Line No.:<b>" + feedItem.OrderLineNo + "</b>");
                }
                if (feedItem.OrderLineRecID>0) {
                    sDesc = sDesc + ("<br>Order Rec ID:<b>" + feedItem.OrderLineRecID + "</b>");
                }


                float rQTY = 0.00f;
                if (feedItem.getTILESIZE().isEmpty()==false) {
                    sDesc = sDesc + ("<br/>TILE SIZE: "+ "<b>" + feedItem.getTILESIZE() + "</b>");
                    // iBox comes from Utils.NumberOfTiles using square meters per box and tile
                    // size; the estimate is iBox times quantity, so 10 and 3 give 30, and it stays
                    // 0 when iBox is not positive.
                    int iBox = Utils.NumberOfTiles(feedItem.getSQMBOX(), feedItem.getTILESIZE(), "");
                    rQTY =(iBox>0)? iBox * feedItem.getQuantity():0;
                }
                // Tile items repeat the tile size under the "Size" label and add the square meters
                // per box.
                if (feedItem.getTileItem().equalsIgnoreCase("Y")){
                    if (feedItem.getTILESIZE().isEmpty()==false) {
                        sDesc = sDesc + ("<br>Size: "+ "<b>"+ feedItem.getTILESIZE() + "</b>");
                    }
                    sDesc = sDesc + ("<br>Square Meters per Box: "+ "<b>"+ feedItem.getSQMBOX() + "</b>");
                }

                if (!sLocations.isEmpty()) {
                    sDesc = sDesc + ("<br>" + sLocations);
                }
                // This total leaves out box counts, unlike the tile quantity line above; it drives
                // the right-hand figure and the row colour.
                float rTotalQuantity = feedItem.getQuantity()+feedItem.getFreeQuantity() ;
                customViewHolder.edtDesc.setText(Utils.fromHtml(sDesc));
                // Items without serial tracking show the tile estimate only when it is above zero,
                // while serial-tracked items always show the sub-entry count.
                if (!feedItem.getSerialTrack().equalsIgnoreCase("Y")) {
                    customViewHolder.edtCost.setText(Utils.fromHtml(Utils.formatWeight(rTotalQuantity)+ ((rQTY > 0) ? "<br/><br/>" + "<small>" + "(est. tiles: <strong>" + Utils.formatDecimal(rQTY, 0) + "</strong>" + ")" + "</small>" : "")));
                }else{
                    customViewHolder.edtCost.setText(Utils.fromHtml(Utils.formatWeight(rTotalQuantity)+ "<br/><br/>" + "<small>" + "(serials: <strong>" + Utils.formatDecimal(SubcountItems, 0) + "</strong>" + ")" + "</small>"));
                }

                // Delete gets a handler but stays hidden; edit is made visible again after the
                // earlier hiding.
                customViewHolder.btnDelete.setOnClickListener(v -> deleteClickListener.onItemClick(v, i));
                customViewHolder.btnDelete.setVisibility(View.GONE);
                customViewHolder.btnEdit.setVisibility(View.VISIBLE);
                customViewHolder.btnEdit.setOnClickListener(v -> editClickListener.onItemClick(v, i));
                customViewHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(v, i));

                // Positive totals tint the row light green; zero or negative totals tint it red.
                if (rTotalQuantity > 0) {
                    customViewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreenLight));
                } else {
                    customViewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
                }
                // Text colours are set on every bind because rows are recycled between items.
                customViewHolder.edtDesc.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                customViewHolder.edtCost.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                customViewHolder.edtQty.setTextColor(mContext.getResources().getColor(R.color.colorBlack));

            });
        } catch (Exception ex) {
            // A failure while scheduling the bind is shown as a long toast with the exception
            // message.
            ex.fillInStackTrace();
            Toast.makeText(mContext,"Error:"+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * View Holder class which extends RecyclerView.ViewHolder
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView edtCost;
        TextView edtDesc;
        TextView edtQty;

         ImageButton btnDelete;
         ImageButton btnEdit;
        /**
         * Looks up the three text views and two image buttons by id from the inflated row.
         */
        CustomViewHolder(View view) {
            super(view);
            this.edtCost = view.findViewById(R.id.txtCost);
            this.edtDesc = view.findViewById(R.id.txtDesc);
            this.edtQty = view.findViewById(R.id.txtQty);

            try {
                this.btnDelete = view.findViewById(R.id.btnDelete);
                this.btnEdit = view.findViewById(R.id.btnEdit);
            }catch (Exception e){
                e.fillInStackTrace();
            }

        }
    }

    //Define interfaces for onItemClick
    public interface EditClickListener {
        /**
         * pos is the adapter position captured when the row was bound; the other two interfaces
         * pass it the same way.
         */
        public void onItemClick(View v, int pos);
    }

    public interface DeleteClickListener {
        public void onItemClick(View v, int pos);
    }

    public interface ItemClickListener {
        public void onItemClick(View v, int pos);
    }

    //Assign interfaces to respective listener
    public void setOnEditClickListner(EditClickListener mListener) {
        // Replaces any earlier listener, and the two setters below behave the same way.
        this.editClickListener = mListener;
    }

    public void setOnDeleteClickListner(DeleteClickListener mListener) {
        this.deleteClickListener = mListener;
    }

    public void setOnItemClickListner(ItemClickListener mListener) {
        this.itemClickListener = mListener;
    }
}
