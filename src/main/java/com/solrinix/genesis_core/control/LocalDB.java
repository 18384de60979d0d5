/*
 * Keeps device-side copies in the SQLite file genesis.db, version 1. put and list are the two
 * generic paths. put writes string key columns plus the model serialized by
 * JSONObjectConvert.toJSON, replacing on a key conflict. list selects only the data column and
 * rebuilds each model with JSONObjectConvert.fill on a new instance. Public getters wrap list,
 * with first for single lookups, writers wrap put, and getSYSBRSHARE reads its share column
 * directly.
 */
package com.solrinix.genesis_core.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.PUROrdDetSizes;
import com.solrinix.genesis_core.model.STKGRVDSizes;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysTax;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's copy of what the app reads locally: GRV headers, lines and sizes, purchase order
 * lines and sizes, stock sizes, warehouses, taxes and the branch share. Each row keeps its key
 * columns for the lookups and the whole model as JSON in "data".
 */
public class LocalDB extends SQLiteOpenHelper {

    public LocalDB(Context context) {
        // onCreate runs only when the file does not exist yet.
        super(context, "genesis.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key gives put's replace a row to match: saving a header with the same co,
        // branch, txtp and grvno overwrites it.
        db.execSQL("CREATE TABLE grv_head (co TEXT, branch TEXT, txtp TEXT, grvno TEXT, data TEXT, PRIMARY KEY (co, branch, txtp, grvno))");
        db.execSQL("CREATE TABLE grv_det (co TEXT, branch TEXT, txtp TEXT, grvno TEXT, stockcode TEXT, linkcode TEXT, data TEXT,"
                + " PRIMARY KEY (co, branch, txtp, grvno, stockcode, linkcode))");
        db.execSQL("CREATE TABLE grv_size (co TEXT, branch TEXT, txtp TEXT, grvno INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE pur_det (co TEXT, branch TEXT, orderno INTEGER, lineno INTEGER, stockcode TEXT, linkcode TEXT, data TEXT,"
                + " PRIMARY KEY (co, branch, orderno, lineno))");
        db.execSQL("CREATE TABLE pur_size (co TEXT, branch TEXT, orderno INTEGER, lineno INTEGER, sizecode TEXT, data TEXT,"
                + " PRIMARY KEY (co, branch, orderno, lineno, sizecode))");
        db.execSQL("CREATE TABLE stk_size (co TEXT, branch TEXT, stockcode TEXT, data TEXT)");
        db.execSQL("CREATE TABLE wh (wh TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE tax (code TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE br_share (co TEXT, branch TEXT, share TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the model, replacing a row with the same key; true when stored. */
    private boolean put(String table, Object model, Object... keyValues) {
        // keyValues alternates column name and value, e.g. ("co", "01", "grvno", 5) stores co="01"
        // and grvno="5"; an odd count indexes past the end, and a null value becomes "null".
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            cv.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        cv.put("data", JSONObjectConvert.toJSON(model).toString());
        // insertWithOnConflict returns -1 on failure, which becomes false.
        return getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private <T> List<T> list(Class<T> type, String table, String where, String order, Object... args) {
        List<T> list = new ArrayList<>();
        // Selection arguments must be strings, so numbers such as orderNo are passed through
        // String.valueOf.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        try (Cursor c = getReadableDatabase().query(table, new String[]{"data"}, where, values, null, null, order)) {
            while (c.moveToNext()) {
                // Each model type needs a public no-argument constructor; any exception stops
                // reading and returns the rows gathered so far.
                list.add(JSONObjectConvert.fill(new JSONObject(c.getString(0)), type.newInstance()));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return list;
    }

    private static <T> T first(List<T> list) {
        // null when nothing matched.
        return list.isEmpty() ? null : list.get(0);
    }

    public STKGRVHeader getGRV(String co, String branch, String txtp, String grvNo) {
        return first(list(STKGRVHeader.class, "grv_head", "co=? AND branch=? AND txtp=? AND grvno=?", null, co, branch, txtp, grvNo));
    }

    /** The GRV headers stored on this device, the last stored first. */
    public List<STKGRVHeader> getGRVs() {
        // A replaced row is deleted and reinserted with a new rowid, so a re-saved header moves to
        // the front.
        return list(STKGRVHeader.class, "grv_head", null, "rowid DESC");
    }

    public boolean updateGRV(STKGRVHeader h) {
        return put("grv_head", h, "co", h.CO, "branch", h.Branch, "txtp", h.TXTP, "grvno", h.GRVno);
    }

    public STKGrvDetl getGRVDet(String co, String branch, String txtp, String grvNo, String stockCode, String linkCode) {
        return first(list(STKGrvDetl.class, "grv_det", "co=? AND branch=? AND txtp=? AND grvno=? AND stockcode=? AND linkcode=?", null,
                co, branch, txtp, grvNo, stockCode, linkCode));
    }

    public boolean checkGRVDet(String co, String branch, String txtp, String grvNo, String stockCode, String linkCode) {
        return getGRVDet(co, branch, txtp, grvNo, stockCode, linkCode) != null;
    }

    public boolean updateGRVDet(STKGrvDetl d) {
        return put("grv_det", d, "co", d.CO, "branch", d.BRANCH, "txtp", d.TXTP, "grvno", d.GRVNO, "stockcode", d.STOCKCODE, "linkcode", d.LINKCODE);
    }

    public void createGRVDet(List<STKGrvDetl> lines) {
        for (STKGrvDetl d : lines) {
            // The boolean result of each line is ignored, so one failed line does not stop the
            // rest.
            updateGRVDet(d);
        }
    }

    public void deleteGRVDet(String co, String branch, String txtp, String grvNo) {
        // Removes every line of one GRV, whatever its stock and link codes.
        getWritableDatabase().delete("grv_det", "co=? AND branch=? AND txtp=? AND grvno=?", new String[]{co, branch, txtp, grvNo});
    }

    public void createGRVSIZEs(List<STKGRVDSizes> sizes) {
        for (STKGRVDSizes z : sizes) {
            put("grv_size", z, "co", z.CO, "branch", z.Branch, "txtp", z.TXTP, "grvno", z.GRVNO);
        }
    }

    public void deleteGRVSIZE(String co, String branch, String txtp, int grvNo) {
        getWritableDatabase().delete("grv_size", "co=? AND branch=? AND txtp=? AND grvno=?", new String[]{co, branch, txtp, String.valueOf(grvNo)});
    }

    public List<PUROrdDet> getPURORDDets(String co, String branch, int orderNo, String stockCode, String linkCode) {
        // Ordered by lineno; an empty list means no matching order line.
        return list(PUROrdDet.class, "pur_det", "co=? AND branch=? AND orderno=? AND stockcode=? AND linkcode=?", "lineno",
                co, branch, orderNo, stockCode, linkCode);
    }

    public boolean checkPURORDDet(String co, String branch, int orderNo, String stockCode, String linkCode) {
        return !getPURORDDets(co, branch, orderNo, stockCode, linkCode).isEmpty();
    }

    public boolean updatePURORDDet(PUROrdDet p) {
        return put("pur_det", p, "co", p.CO, "branch", p.BRANCH, "orderno", p.ORDERNO, "lineno", p.LINENO, "stockcode", p.STOCKCODE, "linkcode", p.LINKCODE);
    }

    public void createPURSIZEs(List<PUROrdDetSizes> sizes) {
        for (PUROrdDetSizes z : sizes) {
            put("pur_size", z, "co", z.CO, "branch", z.BRANCH, "orderno", z.ORDERNO, "lineno", z.LINENO, "sizecode", z.SizeCode);
        }
    }

    public List<STKMstSizes> getSTKSIZEs(String co, String branch, String stockCode) {
        return list(STKMstSizes.class, "stk_size", "co=? AND branch=? AND stockcode=?", null, co, branch, stockCode);
    }

    public List<SYSWH> getWHs() {
        return list(SYSWH.class, "wh", null, "wh");
    }

    /** Replaces the stored warehouses with these. */
    public void saveWHs(List<SYSWH> warehouses) {
        // All rows go first, so warehouses missing from the new list vanish; an empty list leaves
        // the table empty.
        getWritableDatabase().delete("wh", null, null);
        for (SYSWH w : warehouses) {
            put("wh", w, "wh", w.WH);
        }
    }

    public SysTax getSysTax(String taxCode) {
        return first(list(SysTax.class, "tax", "code=?", null, taxCode));
    }

    /** The branch whose stock this branch shares, "" when none. */
    public String getSYSBRSHARE(String co, String branch) {
        try (Cursor c = getReadableDatabase().query("br_share", new String[]{"share"}, "co=? AND branch=?", new String[]{co, branch}, null, null, null)) {
            // Takes the first matching row's share, or "" when no row matches.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
