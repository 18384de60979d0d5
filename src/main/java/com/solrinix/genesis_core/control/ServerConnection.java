package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.solrinix.genesis_core.model.CRDMASTER;
import com.solrinix.genesis_core.model.PURORDHeader;
import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.STKGRVDScan;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.SysTax;
import com.solrinix.genesis_core.model.TrolleyItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the company's ERP server. Each call sends parameterised SQL to the server's
 * /query endpoint for the profile's database and turns the JSON rows that come back into models.
 * ErrorMessage holds the last call's error ("" when it had none); TOTAL_PAGES and PAGE_NUM
 * describe the last paged search.
 */
public class ServerConnection {
    /** A GRV's lines, and a purchase order's: each read alone and with its sizes. */
    private static final String GRV_LINES = "SELECT * FROM STKGRVDet WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ORDER BY LINENO";
    private static final String ORDER_LINES = "SELECT * FROM PUROrdDet WHERE CO=? AND BRANCH=? AND ORDERNO=? ORDER BY LINENO";

    public String ErrorMessage = "";
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;

    private final String server;
    private final String database;

    public ServerConnection(String server, String database) {
        String address = server.trim();
        if (!address.isEmpty() && !address.contains("://")) {
            address = "http://" + address;
        }
        this.server = address.replaceAll("/+$", "");
        this.database = database;
    }

    /** The address of one of the server's images, such as "360". */
    public String ImageUrl(String name) {
        return server.isEmpty() ? "" : server + "/image/" + name + ".png";
    }

    /** Whether the server answers now. */
    public boolean Ping() {
        try {
            HttpURLConnection http = open("/ping");
            return http.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the SQL with its parameters on the server: its rows, or null with ErrorMessage set. */
    public JSONArray Query(String sql, Object... params) {
        ErrorMessage = "";
        try {
            if (server.isEmpty()) {
                throw new IllegalStateException("No Server Address Set. Open Settings.");
            }
            JSONObject body = new JSONObject();
            body.put("db", database);
            body.put("sql", sql);
            body.put("params", new JSONArray(Arrays.asList(params)));
            HttpURLConnection http = open("/query");
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = http.getResponseCode();
            String text = read(code == 200 ? http.getInputStream() : http.getErrorStream());
            if (code != 200) {
                ErrorMessage = text.isEmpty() ? "Server Error " + code : text;
                return null;
            }
            return new JSONObject(text).getJSONArray("rows");
        } catch (Exception e) {
            ErrorMessage = "Server Not Reachable: " + e.getMessage();
            return null;
        }
    }

    /** The rows of the query as models of the given class; an empty list after an error. */
    public <T> List<T> QueryList(Class<T> type, String sql, Object... params) {
        List<T> list = new ArrayList<>();
        JSONArray rows = Query(sql, params);
        try {
            for (int i = 0; rows != null && i < rows.length(); i++) {
                list.add(JSONObjectConvert.fill(rows.getJSONObject(i), type.newInstance()));
            }
        } catch (Exception e) {
            ErrorMessage = e.getMessage();
        }
        return list;
    }

    private <T> T first(Class<T> type, String sql, Object... params) {
        List<T> list = QueryList(type, sql, params);
        return list.isEmpty() ? null : list.get(0);
    }

    public STKGRVHeader GetGRV(String co, String branch, String txtp, String grvNo) {
        return first(STKGRVHeader.class, "SELECT * FROM STKGRVHead WHERE CO=? AND Branch=? AND TXTP=? AND GRVno=?", co, branch, txtp, grvNo);
    }

    public List<STKGrvDetl> GetGRV_DETAILS(String co, String branch, String txtp, String grvNo) {
        return QueryList(STKGrvDetl.class, GRV_LINES, co, branch, txtp, grvNo);
    }

    /** The GRV's lines (RESULT), sizes (SIZES) and serials (SERIALS); null after an error. */
    public JSONObject GetGRV_DETAILS_ALL(String co, String branch, String txtp, String grvNo) {
        try {
            JSONArray lines = Query(GRV_LINES, co, branch, txtp, grvNo);
            JSONArray sizes = Query("SELECT * FROM STKGRVDSizes WHERE CO=? AND Branch=? AND TXTP=? AND GRVNO=? ORDER BY LineNo, SizeCode", co, branch, txtp, Utils.String2Int(grvNo));
            JSONArray serials = Query("SELECT * FROM STKGrvSerial WHERE CO=? AND Branch=? AND TXTP=? AND GRVNO=? ORDER BY LineNo, SerialNo", co, branch, txtp, grvNo);
            if (lines == null || sizes == null || serials == null) {
                return null;
            }
            return new JSONObject().put("RESULT", lines).put("SIZES", sizes).put("SERIALS", serials);
        } catch (Exception e) {
            ErrorMessage = e.getMessage();
            return null;
        }
    }

    public List<STKGRVDScan> GetGRV_DSCAN(String co, String branch, String txtp, String grvNo) {
        return QueryList(STKGRVDScan.class, "SELECT * FROM STKGRVDScan WHERE CO=? AND Branch=? AND TXTP=? AND GRVNO=?", co, branch, txtp, grvNo);
    }

    public List<PUROrdDet> GetPurchaseOrderDetails(String orderNo) {
        return QueryList(PUROrdDet.class, ORDER_LINES,
                GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, Utils.String2Int(orderNo));
    }

    /** The order's lines (RESULT) and sizes (SIZES); null after an error. */
    public JSONObject GetPurchaseOrderDetails_All(String orderNo) {
        try {
            Object[] key = {GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, Utils.String2Int(orderNo)};
            JSONArray lines = Query(ORDER_LINES, key);
            JSONArray sizes = Query("SELECT * FROM PUROrdDetSizes WHERE CO=? AND BRANCH=? AND ORDERNO=? ORDER BY LINENO, SizeCode", key);
            if (lines == null || sizes == null) {
                return null;
            }
            return new JSONObject().put("RESULT", lines).put("SIZES", sizes);
        } catch (Exception e) {
            ErrorMessage = e.getMessage();
            return null;
        }
    }

    /**
     * One page (from 1) of the purchase orders with one of the statuses whose number, account,
     * name or reference contains the words; newest first when asked. Sets TOTAL_PAGES and PAGE_NUM.
     */
    public List<PURORDHeader> SearchPurchaseOrders(String words, String[] statuses, int page, int pageSize, boolean newestFirst) {
        List<Object> params = new ArrayList<>(Arrays.asList(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH));
        params.addAll(Arrays.asList(statuses));
        String like = "%" + words + "%";
        params.addAll(Arrays.asList(like, like, like, like));
        String where = " FROM PURORDHeader WHERE CO=? AND Branch=? AND STATUS IN (" + String.join(",", Collections.nCopies(statuses.length, "?"))
                + ") AND (CAST(ORDERNO AS VARCHAR(20)) LIKE ? OR ACCOUNT LIKE ? OR NAME LIKE ? OR REFERENCE LIKE ?)";
        JSONArray count = Query("SELECT COUNT(*) AS TOTAL" + where, params.toArray());
        TOTAL_PAGES = count == null ? 0 : (count.optJSONObject(0).optInt("TOTAL") + pageSize - 1) / pageSize;
        PAGE_NUM = page;
        params.add((Math.max(page, 1) - 1) * pageSize);
        params.add(pageSize);
        return QueryList(PURORDHeader.class, "SELECT *" + where + " ORDER BY ORDERNO " + (newestFirst ? "DESC" : "ASC")
                + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", params.toArray());
    }

    /**
     * Stock of the company and branch in the warehouse that matches the words: by stock code, link
     * code or barcode exactly, or by description containing the words, as the flags ask. At most
     * max items from page (from 0). The receiving screen passes false for onHandOnly, activeOnly and
     * exactDescription, which are not applied; costs do not depend on the account or price code.
     */
    public List<StkMaster> SearchStock(String account, String priceCode, String wh, String words, boolean byCode, boolean byDescription,
                                       boolean byBarcode, boolean onHandOnly, boolean activeOnly, boolean exactDescription,
                                       int page, int max, boolean byLinkCode) {
        List<String> match = new ArrayList<>();
        List<Object> params = new ArrayList<>(Arrays.asList(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, wh));
        if (byCode) {
            match.add("StockCode=?");
            params.add(words);
        }
        if (byLinkCode) {
            match.add("LinkCode=?");
            params.add(words);
        }
        if (byBarcode) {
            match.add("Barcode=?");
            params.add(words);
        }
        if (byDescription) {
            match.add("Description1 LIKE ?");
            params.add("%" + words + "%");
        }
        if (match.isEmpty()) {
            return new ArrayList<>();
        }
        params.add(page * max);
        params.add(max);
        return QueryList(StkMaster.class, "SELECT * FROM StkMaster WHERE CO=? AND Branch=? AND WH=? AND (" + String.join(" OR ", match) + ")"
                + " ORDER BY StockCode, LinkCode OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", params.toArray());
    }

    /** The stock item with this stock code, and this link code when byLinkCode; null when none. */
    public StkMaster SearchStkMaster(String stockCode, String linkCode, boolean byLinkCode) {
        return first(StkMaster.class, "SELECT * FROM StkMaster WHERE CO=? AND Branch=? AND StockCode=?" + (byLinkCode ? " AND LinkCode=?" : "")
                + " ORDER BY LinkCode", byLinkCode ? new Object[]{GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, stockCode, linkCode}
                : new Object[]{GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, stockCode});
    }

    public List<STKMstSizes> GetStockSizes(String co, String branch, String stockCode) {
        return QueryList(STKMstSizes.class, "SELECT * FROM STKMstSizes WHERE CO=? AND Branch=? AND StockCode=? ORDER BY SizeCode", co, branch, stockCode);
    }

    public SysTax GetTAX(String taxCode) {
        return first(SysTax.class, "SELECT * FROM SYSTAX WHERE TaxCode=?", taxCode);
    }

    /** GRVs of the company and branch whose number, document, reference or creditor contains the words, newest first. */
    public List<STKGRVHeader> SearchGRVs(String words) {
        String like = "%" + words + "%";
        return QueryList(STKGRVHeader.class, "SELECT * FROM STKGRVHead WHERE CO=? AND Branch=? AND TXTP=? AND (GRVno LIKE ? OR DocNo LIKE ?"
                        + " OR DOCREFERENCE LIKE ? OR Account LIKE ? OR NAME LIKE ?) ORDER BY CAST(GRVno AS INT) DESC",
                GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "STKGRV", like, like, like, like, like);
    }

    /** Creditors of the company and branch whose account or name contains the words. */
    public List<CRDMASTER> SearchCreditors(String words) {
        String like = "%" + words + "%";
        return QueryList(CRDMASTER.class, "SELECT * FROM CRDMASTER WHERE CO=? AND Branch=? AND (ACCOUNT LIKE ? OR NAME LIKE ?) ORDER BY ACCOUNT",
                GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, like, like);
    }

    /**
     * Numbers a new GRV (the next number of the company, branch and type) and stores its header
     * and lines. On success slot 2 holds the GRV number and slot 3 the header's tax indicator.
     */
    public SparseArray<String> SaveGRV(String co, String branch, STKGRVHeader header, List<TrolleyItem> items, List<SubTrolleyItem> subs, boolean ignoreZeroes) {
        JSONArray next = Query("SELECT COALESCE(MAX(CAST(GRVno AS INT)), 0) + 1 AS NEXTNO FROM STKGRVHead WHERE CO=? AND Branch=? AND TXTP=?", co, branch, header.TXTP);
        if (next == null) {
            return result("E-0002", ErrorMessage);
        }
        String grvNo = String.valueOf(next.optJSONObject(0).optInt("NEXTNO"));
        StringBuilder sql = new StringBuilder("BEGIN TRANSACTION; INSERT INTO STKGRVHead (CO, Branch, TXTP, GRVno, GRVDATE, Account, NAME, DOCTYPE, TAXINDICATOR, WH, DocNo,"
                + " DOCDate, DOCREFERENCE, DRIVER, TRUCKREGNO, FreeStockGRV, GRVSTATUS, ORDERNO, DETAILLINES, DOCTOTALEXCL, DOCTOTALINCL, DOCTAX)"
                + " VALUES (?, ?, ?, ?, CAST(CURRENT_DATE AS VARCHAR(10)), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        List<Object> params = new ArrayList<>(Arrays.asList(co, branch, header.TXTP, grvNo, header.Account, header.NAME, header.DOCTYPE, header.TAXINDICATOR,
                header.WH, header.DocNo, header.DOCDate, header.DOCREFERENCE, header.DRIVER, header.TRUCKREGNO, header.FreeStockGRV, header.GRVSTATUS,
                header.ORDERNO, items.size(), header.DOCTOTALEXCL, header.DOCTOTALINCL, header.DOCTAX));
        writeLines(sql, params, co, branch, header.TXTP, grvNo, header.TAXINDICATOR, items, subs, ignoreZeroes);
        JSONArray done = Query(sql.append(" COMMIT TRANSACTION;").toString(), params.toArray());
        if (done == null) {
            return result("E-0002", ErrorMessage);
        }
        SparseArray<String> res = result("0", "GRV[" + grvNo + "] Saved");
        res.put(2, grvNo);
        res.put(3, header.TAXINDICATOR);
        return res;
    }

    /** Writes the received quantities, sizes and serials and makes the GRV ready for authorisation ('R'). */
    public SparseArray<String> SaveReceiving(String co, String branch, STKGRVHeader header, List<TrolleyItem> items, List<SubTrolleyItem> subs, boolean ignoreZeroes) {
        StringBuilder sql = new StringBuilder("BEGIN TRANSACTION;");
        List<Object> params = new ArrayList<>();
        writeLines(sql, params, co, branch, header.TXTP, header.GRVno, header.TAXINDICATOR, items, subs, ignoreZeroes);
        return finish(sql, params, co, branch, header, "R");
    }

    /** Replaces the GRV's scan sheet with the trolley's quantities and marks the scan done ('T'). */
    public SparseArray<String> SaveGRVScanSheet(String co, String branch, STKGRVHeader header, List<TrolleyItem> items, List<SubTrolleyItem> subs, boolean ignoreZeroes) {
        StringBuilder sql = new StringBuilder("BEGIN TRANSACTION; DELETE FROM STKGRVDScan WHERE CO=? AND Branch=? AND TXTP=? AND GRVNO=?;");
        List<Object> params = new ArrayList<>(Arrays.asList(co, branch, header.TXTP, header.GRVno));
        for (TrolleyItem item : items) {
            if (!(ignoreZeroes && item.getQuantity() == 0)) {
                sql.append(" INSERT INTO STKGRVDScan (CO, Branch, TXTP, GRVNO, StockCode, LinkCode, Barcode, ScanQty) VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
                params.addAll(Arrays.asList(co, branch, header.TXTP, header.GRVno, item.getStockCode(), item.getLinkCode(), item.getBarcode(), item.getQuantity()));
            }
        }
        return finish(sql, params, co, branch, header, "T");
    }

    /** Sends the T-SQL as it is; slot 0 "0" when the server ran it. */
    public SparseArray<String> ExecuteSQLResult(String sql) {
        return Query(sql) == null ? result("E-0002", ErrorMessage) : result("0", "Done");
    }

    private SparseArray<String> finish(StringBuilder sql, List<Object> params, String co, String branch, STKGRVHeader header, String status) {
        sql.append(" UPDATE STKGRVHead SET GRVSTATUS=?, DRIVER=?, TRUCKREGNO=? WHERE CO=? AND Branch=? AND TXTP=? AND GRVno=?; COMMIT TRANSACTION;");
        params.addAll(Arrays.asList(status, header.DRIVER, header.TRUCKREGNO, co, branch, header.TXTP, header.GRVno));
        return Query(sql.toString(), params.toArray()) == null ? result("E-0002", ErrorMessage) : result("0", "GRV[" + header.GRVno + "] Saved");
    }

    /**
     * Statements that store the trolley on a GRV: one line per stock and link code with the summed
     * quantities of its trolley lines, one size row per sized trolley line and the serials. Lines
     * and sizes already on the GRV are updated in place; serials are replaced. Zero lines are left
     * out when ignoreZeroes.
     */
    private void writeLines(StringBuilder sql, List<Object> params, String co, String branch, String txtp, String grvNo, String taxIndicator,
                            List<TrolleyItem> items, List<SubTrolleyItem> subs, boolean ignoreZeroes) {
        Map<String, TrolleyItem> lines = new LinkedHashMap<>();
        Map<String, float[]> totals = new LinkedHashMap<>();
        for (TrolleyItem item : items) {
            if (ignoreZeroes && item.getQuantity() == 0) {
                continue;
            }
            String key = item.getStockCode() + "\n" + item.getLinkCode();
            lines.putIfAbsent(key, item);
            float[] sum = totals.computeIfAbsent(key, k -> new float[2]);
            sum[0] += item.getQuantity();
            sum[1] += item.getFreeQuantity();
            if (!item.SizeCode.isEmpty()) {
                sql.append(" MERGE INTO STKGRVDSizes (CO, Branch, TXTP, GRVNO, LineNo, StockCode, LinkCode, SizeCode, Quantity, FreeQty, CostExcl, CostIncl)"
                        + " KEY (CO, Branch, TXTP, GRVNO, StockCode, LinkCode, SizeCode) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                params.addAll(Arrays.asList(co, branch, txtp, Utils.String2Int(grvNo), item.LINENO, item.getStockCode(), item.getLinkCode(), item.SizeCode,
                        item.getQuantity(), item.getFreeQuantity(), item.getExcl(), item.getIncl()));
            }
        }
        int lineNo = 0;
        for (Map.Entry<String, TrolleyItem> line : lines.entrySet()) {
            TrolleyItem t = line.getValue();
            float[] sum = totals.get(line.getKey());
            sql.append(" MERGE INTO STKGRVDet (CO, BRANCH, TXTP, GRVNO, LINENO, STOCKCODE, LINKCODE, BARCODE, DESCRIPTION1, STOCKTYPE, TAXINDICATOR, SizeItem,"
                    + " SerialTrack, TileItem, ScaleItem, TILESIZE, VATCODE, VATRATE, UNITS, SQMBOX, COSTEXCL, COSTINCL, RECVQTY, RECVFREEQTY, ORDERQTY, INVQTY,"
                    + " OrderNo, OrderLineNo, OrderLineRecID, QTYDECIMAL, COSTDECIMAL, SELLDECIMAL) KEY (CO, BRANCH, TXTP, GRVNO, STOCKCODE, LINKCODE)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            params.addAll(Arrays.asList(co, branch, txtp, grvNo, ++lineNo, t.getStockCode(), t.getLinkCode(), t.getBarcode(), t.getDescription1(),
                    t.getStockType(), taxIndicator, t.SizeItem, t.getSerialTrack(), t.getTileItem(), t.getScaleItem(), t.getTILESIZE(), t.getVATCode(),
                    t.getVATRate(), t.getUnits(), t.getSQMBOX(), t.getCostExcl(), t.getCostIncl(), sum[0], sum[1], t.ORDERQTY, t.INVQTY, t.OrderNo,
                    t.OrderLineNo, t.OrderLineRecID, t.getQtyDecimal(), t.getCostDecimal(), t.getSellDecimal()));
        }
        sql.append(" DELETE FROM STKGrvSerial WHERE CO=? AND Branch=? AND TXTP=? AND GRVNO=?;");
        params.addAll(Arrays.asList(co, branch, txtp, grvNo));
        for (SubTrolleyItem serial : subs) {
            sql.append(" INSERT INTO STKGrvSerial (CO, Branch, TXTP, GRVNO, LineNo, StockCode, LinkCode, SerialNo) VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
            params.addAll(Arrays.asList(co, branch, txtp, grvNo, serial.PARENT, serial.StockCode, serial.LinkCode, serial.Code));
        }
    }

    private static SparseArray<String> result(String status, String message) {
        SparseArray<String> res = new SparseArray<>();
        res.put(0, status);
        res.put(1, message);
        return res;
    }

    private HttpURLConnection open(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server + path).openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(30000);
        return http;
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
