package com.solrinix.genesis_core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.StkMaster;

import java.util.List;

/**
 * The stock browser's rows: code, description and barcode, and a button that reports the row.
 */
public class StockItemAdapter extends ArrayAdapter<StkMaster> {

    /** Reports the row whose select button was tapped. */
    public interface OnBtnClickListener {
        void onBtnClick(View view, int position);
    }

    private OnBtnClickListener listener;

    /** The flag the receiving screen passes (false) adds nothing to the rows. */
    public StockItemAdapter(Context context, List<StkMaster> items, boolean flag) {
        super(context, R.layout.stock_item, items);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.stock_item, parent, false);
        StkMaster s = getItem(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(Utils.fromHtml("<b>" + (s.LinkCode.isEmpty() ? s.StockCode : s.LinkCode) + "</b>"));
        ((TextView) row.findViewById(R.id.txtBody)).setText(Utils.fromHtml(s.Description1 + "<br>Barcode: <b>" + s.Barcode + "</b>"));
        row.findViewById(R.id.btnSelect).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBtnClick(v, position);
            }
        });
        return row;
    }
}
