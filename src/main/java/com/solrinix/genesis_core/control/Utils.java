package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.PUROrdDetSizes;
import com.solrinix.genesis_core.model.STKGRVDSizes;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.view.BoldDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shared helpers: formatting and rounding, conversions between the models, line totals, cursor
 * reads, dialogs, image loading and the network check.
 */
public final class Utils {

    private Utils() {
    }

    /** The value at key, or "" when the key is absent or holds null. */
    public static String Number_Map_String(SparseArray<String> map, int key) {
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Two decimals, as money is shown: 12.5 gives "12.50". */
    public static String formatDecimal(float value) {
        return formatDecimal(value, 2);
    }

    public static String formatDecimal(float value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** A quantity with up to three decimals and no trailing zeros: 2.0 gives "2", 1.25 "1.25". */
    public static String formatWeight(float value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Rounds half up to the given decimals: 2.345 to 2 gives 2.35. */
    public static float sg_RoundTo(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).floatValue();
    }

    /** The number in the text, or 0 when the text is not a number. */
    public static float String2Float(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int String2Int(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The code of a spinner entry such as "Y - Yes": the text before " - ". */
    public static String StripCode(String entry) {
        int cut = entry.indexOf(" - ");
        return (cut < 0 ? entry : entry.substring(0, cut)).trim();
    }

    /** The column as an int, 0 when the column is missing or NULL. */
    public static int getCursorINT(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /** The column as text, "" when the column is missing or NULL. */
    public static String getCursorString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    /**
     * Tiles in a box: the square metres per box over the area of one tile, whose size is given in
     * millimetres as "width x length" (separator "x" when none is given). 1.44 m2 of "600x600"
     * tiles gives 4. Returns 0 when the size cannot be read.
     */
    public static int NumberOfTiles(float sqmPerBox, String tileSize, String separator) {
        try {
            String[] sides = tileSize.toLowerCase(Locale.US).split(separator.isEmpty() ? "x" : separator);
            float area = (Float.parseFloat(sides[0].trim()) / 1000f) * (Float.parseFloat(sides[1].trim()) / 1000f);
            return area > 0 ? Math.round(sqmPerBox / area) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A trolley line for a GRV line: its codes, costs as prices by its tax indicator and quantities. */
    public static TrolleyItem GetTrolleyItem(STKGrvDetl d) {
        TrolleyItem item = new TrolleyItem();
        item.setCO(d.CO);
        item.setBranch(d.BRANCH);
        item.setStockCode(d.STOCKCODE);
        item.setLinkCode(d.LINKCODE);
        item.setBarcode(d.BARCODE);
        item.setDescription1(d.DESCRIPTION1);
        item.setStockType(d.STOCKTYPE);
        item.setSerialTrack(d.SerialTrack);
        item.setTileItem(d.TileItem);
        item.setScaleItem(d.ScaleItem);
        item.setTILESIZE(d.TILESIZE);
        item.setSQMBOX(d.SQMBOX);
        item.setUnits(d.UNITS);
        item.setVATCode(d.VATCODE);
        item.setVATRate(d.VATRATE);
        item.setQtyDecimal(d.QTYDECIMAL);
        item.setCostDecimal(d.COSTDECIMAL);
        item.setSellDecimal(d.SELLDECIMAL);
        item.setCostExcl(d.COSTEXCL);
        item.setCostIncl(d.COSTINCL);
        item.setExcl(d.COSTEXCL);
        item.setIncl(d.COSTINCL);
        item.setPrice(d.TAXINDICATOR.equalsIgnoreCase("E") ? d.COSTEXCL : d.COSTINCL);
        item.setQuantity(d.RECVQTY);
        item.setFreeQuantity(d.RECVFREEQTY);
        item.SizeItem = d.SizeItem;
        item.OrderNo = d.OrderNo;
        item.OrderLineNo = d.OrderLineNo;
        item.OrderLineRecID = d.OrderLineRecID;
        item.ORDERQTY = d.ORDERQTY;
        item.INVQTY = d.INVQTY;
        item.LINENO = d.LINENO;
        return item;
    }

    /** A trolley line for a stock item, priced at its cost excl or incl by the tax indicator. */
    public static TrolleyItem GetTrolleyItem(StkMaster s, String priceCode, String taxIndicator, String txtp, float qty) {
        TrolleyItem item = new TrolleyItem();
        item.setCO(s.CO);
        item.setBranch(s.Branch);
        item.setWH(s.WH);
        item.setStockCode(s.StockCode);
        item.setLinkCode(s.LinkCode);
        item.setBarcode(s.Barcode);
        item.setDescription1(s.Description1);
        item.setStockType(s.StockType);
        item.setSerialTrack(s.SerialTrack);
        item.setTileItem(s.TileItem);
        item.setScaleItem(s.ScaleItem);
        item.setTILESIZE(s.TILESIZE);
        item.setSQMBOX(s.SQMBOX);
        item.setUnits(s.Units);
        item.setOnHand(s.OnHand);
        item.setVATCode(s.VATCode);
        item.setVATRate(s.VATRate);
        item.setQtyDecimal(s.QtyDecimal);
        item.setCostDecimal(s.CostDecimal);
        item.setSellDecimal(s.SellDecimal);
        item.setPriceCode(priceCode);
        item.setBaseType(txtp);
        item.setCostExcl(s.CostExcl);
        item.setCostIncl(s.CostIncl);
        item.setExcl(s.CostExcl);
        item.setIncl(s.CostIncl);
        item.setPrice(taxIndicator.equalsIgnoreCase("E") ? s.CostExcl : s.CostIncl);
        item.setQuantity(qty);
        item.SizeItem = s.SizeItem;
        return item;
    }

    /** A GRV line for a purchase order line, nothing received yet. */
    public static STKGrvDetl GetSTKGrvDetl(PUROrdDet p) {
        STKGrvDetl d = new STKGrvDetl();
        d.CO = p.CO;
        d.BRANCH = p.BRANCH;
        d.TXTP = "STKGRV";
        d.LINENO = p.LINENO;
        d.STOCKCODE = p.STOCKCODE;
        d.LINKCODE = p.LINKCODE;
        d.BARCODE = p.BARCODE;
        d.DESCRIPTION1 = p.DESCRIPTION1;
        d.STOCKTYPE = p.STOCKTYPE;
        d.SizeItem = p.SizeItem;
        d.SerialTrack = p.SerialTrack;
        d.TileItem = p.TileItem;
        d.TILESIZE = p.TILESIZE;
        d.VATCODE = p.VATCODE;
        d.VATRATE = p.VATRATE;
        d.UNITS = p.UNITS;
        d.SQMBOX = p.SQMBOX;
        d.COSTEXCL = p.COSTEXCL;
        d.COSTINCL = p.COSTINCL;
        d.QTYDECIMAL = p.QTYDECIMAL;
        d.COSTDECIMAL = p.COSTDECIMAL;
        d.SELLDECIMAL = p.SELLDECIMAL;
        return d;
    }

    /** A GRV size for an ordered size, nothing received yet. */
    public static STKGRVDSizes GetGRVSize(PUROrdDetSizes p) {
        STKGRVDSizes z = new STKGRVDSizes();
        z.CO = p.CO;
        z.Branch = p.BRANCH;
        z.TXTP = "STKGRV";
        z.LineNo = p.LINENO;
        z.StockCode = p.StockCode;
        z.LinkCode = p.LinkCode;
        z.SizeCode = p.SizeCode;
        z.CostExcl = p.CostExcl;
        z.CostIncl = p.CostIncl;
        return z;
    }

    /**
     * Line totals of a trolley line. taxIndicator "E" means the price is excl and incl is derived;
     * anything else means the price is incl. Works like the full calculation except for profit and
     * one rounding step. Profit starts from the stored value, or for type M from the GP amount. It
     * is recomputed only when that value is zero. Cost incl for GP items is left unrounded here.
     */
    public static void CalculateLineTotal_LITE(TrolleyItem trolley, String taxIndicator) {
        float LinePrice = (trolley.getPrice() * trolley.getQuantity()) - trolley.getLineDiscount(),
                COST_EXCL = trolley.getCostExcl(), COST_INCL = trolley.getCostIncl(), AVG_EXCL = trolley.getAvgCostExcl(), AVG_INCL = trolley.getAvgCostIncl(),
                GP_VAL = trolley.getProfit();
        if (trolley.getStockType().equalsIgnoreCase("M")) {
            COST_EXCL = Utils.sg_RoundTo(trolley.getExcl(), 2);
            COST_INCL = Utils.sg_RoundTo(trolley.getIncl(), 2);
            AVG_EXCL = Utils.sg_RoundTo(COST_EXCL, 2);
            AVG_INCL = Utils.sg_RoundTo(COST_INCL, 2);
            // GP is excl times GP over 100: excl 100 at GP 25 gives 25. That amount becomes the
            // profit as it stands.
            if (trolley.getMiscGP() > 0.02) {
                GP_VAL = Utils.sg_RoundTo((trolley.getExcl() * (trolley.getMiscGP()) / 100), trolley.getCostDecimal());
                COST_EXCL = trolley.getExcl() - GP_VAL;
                COST_INCL = (COST_EXCL) * (1f + (trolley.getVATRate() / 100));
            } else {
                // Type M without GP resets profit to 0, so it is recomputed below.
                GP_VAL = 0;
            }
        }
        float LineCostTotal = Utils.sg_RoundTo((COST_EXCL * trolley.getQuantity()) - trolley.getLineDiscount(), trolley.getCostDecimal());
        float LineIncCostTotal = Utils.sg_RoundTo((COST_INCL * trolley.getQuantity()) - trolley.getLineDiscount(), trolley.getCostDecimal());
        float LinkQty = trolley.getQuantity();
        if (!trolley.getLinkCode().isEmpty()) {
            LinkQty = trolley.getQuantity() * trolley.getUnits();
        }
        float LineIncl = 0, LineExcl = 0, LineVAT = 0, Profit = GP_VAL;
        if (trolley.getVATRate() == 0) {
            LineExcl = LinePrice;
            LineIncl = LinePrice;
        }
        if (trolley.getVATRate() > 0) {
            if (taxIndicator.equalsIgnoreCase("E")) {
                LineIncl = Utils.sg_RoundTo((LinePrice * (1 + (trolley.getVATRate() / 100))), 5);
                LineExcl = LinePrice;
            } else {
                LineExcl = Utils.sg_RoundTo((LinePrice / (1 + (trolley.getVATRate() / 100))), 5);
                LineIncl = LinePrice;
            }
            LineVAT = Utils.sg_RoundTo(LineIncl - LineExcl, 2);
        }
        // A stored or GP profit of 0 falls back to the excl line value less the cost total.
        if (Profit == 0) {
            Profit = Utils.sg_RoundTo(LineExcl - LineCostTotal, trolley.getSellDecimal());
        }
        trolley.setLineTotal(LinePrice);
        trolley.setLineTotalIncl(LineIncl);
        trolley.setLineTotalExcl(LineExcl);
        trolley.setLineTotalCostIncl(LineIncCostTotal);
        trolley.setLineTotalCostExcl(LineCostTotal);
        trolley.setLineVAT(LineVAT);
        trolley.setLinkQty(LinkQty);
        trolley.setProfit(Profit);
        trolley.setAvgCostExcl(AVG_EXCL);
        trolley.setAvgCostIncl(AVG_INCL);
    }

    /** Whether the device has a connected network (not whether the server answers). */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getMyVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Asks for the given runtime permissions. */
    public static void workPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** A message dialog, not yet shown; type 1 is an error. */
    public static Dialog MessageDialog(Context context, String title, String message, int type) {
        BoldDialog dialog = new BoldDialog(context, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        ((TextView) dialog.findViewById(R.id.title)).setText(fromHtml((type == 1 ? "<font color='#C62828'>" + title + "</font>" : title)));
        ((TextView) dialog.findViewById(R.id.message)).setText(fromHtml(message));
        dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
        Button ok = dialog.findViewById(R.id.btnYes);
        ok.setText("OK");
        ok.setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /** The About dialog: the app's name and version, and the text given. */
    public static void OpenAbout(Activity activity, String text) {
        MessageDialog(activity, activity.getString(R.string.app_name),
                "Version <b>" + getMyVersion(activity) + "</b>" + (text.isEmpty() ? "" : "<br>" + text), 0).show();
    }

    /** Loads the image at url into the view off the main thread; a failed load leaves the view. */
    public static void DisplayImage(Context context, String url, ImageView view) {
        if (url == null || url.isEmpty() || view == null) {
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }).start();
    }
}
