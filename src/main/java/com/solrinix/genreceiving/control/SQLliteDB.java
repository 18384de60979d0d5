/*
 * Stores trolley lines in the SQLite table my_trolley and their sub-entries in my_trolley_subs. On
 * the way in it copies TrolleyItem and SubTrolleyItem fields into ContentValues, and on the way
 * out it rebuilds them from cursors. All table operations share one lazily fetched handle, the
 * database field, and check or re-fetch it through open() first, so callers never open anything
 * themselves. Writers return a SparseArray<String> whose key 0 holds a status code ("0" success,
 * "1" no match, other values for a missing cursor or an error) and whose key 1 holds a message,
 * row count or row id. Public readers catch their own exceptions and return a blank item, a list
 * or zero. The update paths count matching rows with a private check method, then update in place
 * or fall through to the matching create method.
 */
package com.solrinix.genreceiving.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one helper and at most one current handle. The handle is fetched on first use,
 * not in the constructor, and replaced through open() when it is found missing or closed. The
 * trolley and sub tables are handled independently: no method here writes both.
 */
public class SQLliteDB {
    
    /**
     * Source of every handle this class uses. getWritableDatabase is called on it only inside
     * open(), so that method is the single place that decides when a new handle is obtained.
     */
    private final db dbHelper;
    /**
     * Null until the first table operation calls open(). After that it holds whichever handle
     * open() fetched last, and every query, insert, update and delete in this class runs through
     * it.
     */
    private SQLiteDatabase database;
    
     /**
      * Projection passed to every my_trolley row query. cursorToTrolleyItem looks each column up
      * by name with getColumnIndex, which returns -1 for a name missing from the projection, and a
      * typed read at -1 throws. A new column therefore has to be added here, read in
      * cursorToTrolleyItem and put in all three trolley writers so the round trip stays complete.
      */
     private final String[] allTrolley = { "_recid","_LINE","COLUMN_OrderNo","COLUMN_OrderLineNo","COLUMN_OrderLineRecID", "COLUMN_RolLCnt", "COLUMN_FabricItem", "_PromoToQTY","_PromoFromQTY","_CUSTOM_VATRATE",   "_ScaleLine" ,"_EDITABLE","_ScaleValue" ,"_scaleitem","_ScaleType",   "_KIT_FUNCTION","_OrdItemUnits",   "_OLD_PRICE" ,"_OLD_EXCL" ,"_OLD_INCL" ,"_VarPromCount" ,"_VarPromMulti" ,  "_SplitRemQty" , "_PriceChange" ,"_co","_branch","_stockcode","_barcode","_packunit","_desc1","_desc2","_priceincl","_priceexcl","_qty","_packsize","_pricecode","_linkcode","_freeqty","_wh","_mup","_gp","_discp","_discv","_maxdiscp","_maxdiscv","_mingp","_rounding","_stocktype", "_costincl","_costexcl"  ,"_promoincl","_promoexcl","_discvalue","_discType", "_promo","_promoCode","_promoType","_RebAmnt","_max","_status","_pin","_pintype","_reference" ,"_serial", "_textbody","_textfooter","_textheader","_texthelp"   ,         "_SalesRep" ,          "_LineVAT" ,          "_LineTotalExcl" ,          "_LineTotalIncl" ,          "_LineTotalCostExcl"   ,           "_LineTotalCostIncl"   ,           "_Profit" ,           "_AvgCostIncl" ,           "_AvgCostExcl" ,           "_LineTotal" ,            "_QtyDecimal" ,           "_CostDecimal" ,           "_SellDecimal"   ,        "_QTYInvoice"    ,       "_PRICE"   ,        "_PROMONO"    ,      "_DEBDeal"     ,     "_SellBelow"  ,  "_TrueMiscItem" ,     "_Dept",             "_SubDept",            "_MiscGP" ,            "_Excl01" ,           "_Incl01" ,           "_Price01" ,           "_vatcode" ,           "_vatrate" ,           "_SaleGroup" ,           "_DIMENSIONS" ,           "_DRCR" ,           "_SQMBOX" ,           "_TILESIZE" ,           "_TILEGRADE",            "_NOOFBOX",            "_CASES"   ,         "_PALETTES"     ,       "_WEIGHT"     ,       "_LINEWEIGHT" ,  "_SplitCode" ,   "_LoyaltyPnts"     ,"_SplitQty"  ,          "_SplitUnits" ,  "_SplitPriceExcl"  ,    "_SplitPriceIncl" ,   "_PickQty","_PickBox",  "_SerialTrack" ,           "_Variant" ,  "_SerialCount" , "_OnHand" ,     "_NegativeQty" ,"_FreeStockCode","_FreeLinkCode","_FreeDescription01","_FreeStockQty","_FreePerQty", "_BINLOCATION" ,        "_RebAvgAmnt",      "_DispatchBox"  ,         "_DispatchBranch"  ,              "_QTYBalance"  ,        "_QTYRETURNED"  ,        "_SUPERVISOR"  ,     "_Supervisor2" ,     "_BaseType",        "_BaseRef",         "_BasePriceCode"   ,       "_BasePrice", "_CHANGEPRICE" ,   "_DebDealExcl",    "_DebDealIncl",       "_AuthoriseCode" ,"_ONLAYBYE"          ,"_ONDISPATCH"        ,      "_AVAILABLE"    ,         "_SINGLES"  ,           "_GROUP" ,             "_SUPPLIER",              "COLUMN_SuppCode","COLUMN_ORDERQTY","COLUMN_ORDERFREEQTY", "COLUMN_ORDERPRICE","COLUMN_INVQTY","COLUMN_INVFREEQTY","COLUMN_INVPRICE", "COLUMN_INVDISCOUNT","COLUMN_INVTAX","COLUMN_Invweight","COLUMN_Invcases","COLUMN_FOREIGNCCY","COLUMN_RATE","COLUMN_REBATECOST","COLUMN_REBATENCOST", "COLUMN_INPUTRTOTAL","COLUMN_INPUTITOTAL","COLUMN_BASETYPE","COLUMN_BASEREF","COLUMN_BASELINE","COLUMN_LINKCODENETCOST", "COLUMN_Virtualcard","COLUMN_Doccharges","COLUMN_Docdiscounts","COLUMN_RECVNETUNIT","COLUMN_RECVNNET","COLUMN_Doctallyexcl", "COLUMN_Doctallyincl","COLUMN_Linetallyexcl","COLUMN_Tonnagerebcosted", "COLUMN_Tonnagerebnoncosted", "COLUMN_Returnline","COLUMN_Returnreason","COLUMN_TileItem","COLUMN_SizeItem","COLUMN_DispatchItem","COLUMN_SizeCode","COLUMN_DispatchID","_freeNOOFBOX" };
    
    /**
     * Projection for my_trolley_subs queries, read back by name in cursorToTrolleyItemSub. The
     * same lookup rule applies: a new sub column belongs here as well as in both sub writers and
     * the sub reader.
     */
    private final String[] allTrolleySub = { "_recid","_PARENT","_LINE","_Code", "_stockcode", "_linkcode", "_barcode","_Title", "_TEXT1", "_TEXT2", "_TEXT3", "_TEXT4", "_TEXT5","_NUM1", "_NUM2", "_NUM3", "_NUM4", "_NUM5"};
    
    /**
     * Only builds the helper and does not call getWritableDatabase. That first happens inside the
     * try block of whichever table method runs first, so an error while opening is reported
     * through that method's own error path rather than from the constructor.
     */
    public SQLliteDB(Context context) {
        dbHelper = new db(context);    
    }
    
    // (Re)acquires the writable database when it is missing, closed or not locked by this thread
    public void open(){
       
        // First use: no handle has been fetched yet, so one is taken from the helper.
        if(database == null) {
            database = dbHelper.getWritableDatabase();
        } else {
            // A handle closed elsewhere is replaced rather than reused, because any call on a
            // closed SQLiteDatabase throws.
            if(!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
                
            // This runs after the closed check, so a handle fetched on the line above is tested
            // too. When the current thread does not hold the database lock, the handle is fetched
            // from the helper again.
            if(!database.isDbLockedByCurrentThread()) {
                database = dbHelper.getWritableDatabase();
            }
        }
    }
    
    /**
     * Removes all rows from my_trolley and leaves my_trolley_subs as it is; clearTrolleySub
     * empties that table on its own. Returns nothing, so a caller cannot tell whether the delete
     * ran.
     */
    public void clearTrolley(){
        try {
            // open() runs when there is no handle yet, when the handle is closed, or when the
            // current thread holds its lock. Otherwise the existing handle is used as is.
            if(database != null) {
                if(!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {
                open();
            }

            // A null where clause makes SQLiteDatabase.delete remove every row. The returned count
            // of deleted rows is not used.
            database.delete("my_trolley", null, null);
       } catch(Exception err) {
            // fillInStackTrace only resets the trace stored in the exception. Nothing is logged or
            // rethrown, so the method returns normally after a failed delete.
            err.fillInStackTrace();
        }  
    }
    
    /**
     * Counts editable my_trolley rows that share the item's line identity: stock code, link code,
     * size code, barcode, split code, line number, order line number and order line record id. Key
     * 0 is "0" when at least one row matches, "1" when none does, "2" when the query gives no
     * cursor, "E-0004" for a null item and "E-0006" when anything throws. updateTrolleyItem
     * branches on this code to choose between update and insert.
     */
    private SparseArray<String> checkTrolleyItem(TrolleyItem item){
        
        // Key 0 carries the status code and key 1 the readable text. Both keys are filled on every
        // return path, so callers can read key 0 without checking for its presence.
        SparseArray<String> result = new SparseArray<String>();
        
        String where = "";        
        try {
            // Returning here, before open(), means a null item never fetches or touches a handle.
            if(item==null) {
                result.put(0, "E-0004");
                result.put(1, "Invalid Trolley Item...");
                return result;
            }
            
            // Fetches or refreshes the handle: open() runs when none exists, when it is closed, or
            // when the current thread holds its lock.
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            where = "_stockcode= ? AND _linkcode=? AND _SplitCode=" + item.getSplitCode() + " AND COLUMN_SizeCode=? AND _barcode=? AND _LINE='" + item.LINENO +"' AND COLUMN_OrderLineNo='" + item.OrderLineNo +"' AND COLUMN_OrderLineRecID='" + item.OrderLineRecID +"' AND _EDITABLE IN ('Y','') ";
            // The bound arguments fill the four ? marks in order: stock code, link code, size
            // code, barcode. The split code and the three line numbers are written into the SQL
            // text instead. String.valueOf turns a null String into the text "null", so a null
            // barcode only matches a row whose _barcode holds that text. The _EDITABLE IN ('Y','')
            // test drops rows with any other flag and rows whose flag is NULL, because NULL IN
            // (...) is never true.
            String[] args = new String[] { String.valueOf(item.getStockCode()), String.valueOf(item.getLinkCode()), String.valueOf(item.SizeCode), String.valueOf(item.getBarcode()) };
            // Only the row count is used. The full allTrolley projection is requested, but no
            // column of the result is read.
            Cursor cursor = database.query("my_trolley", allTrolley, where , args, null, null, null);
            
            // A null cursor is reported as code "2", not as not-found. updateTrolleyItem passes
            // "2" back to its caller unchanged instead of inserting.
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    // Any count above zero is "found", so two rows sharing the identity give the
                    // same "0" as one row.
                    result.put(0, "0");
                    result.put(1, "Item Found!!");
                } else {
                    result.put(0, "1");
                    result.put(1, "Item Not Found!!");
                }
                // The cursor is closed on both the found and not-found branches before the result
                // is returned.
                cursor.close();
            } else {
                result.put(0, "2");
                result.put(1, "Item/Table Not Found!!");
            }

        } catch(Exception err) { 
            // Any failure while opening or querying, such as an unknown column name, becomes code
            // "E-0006". Key 1 holds the exception's message.
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());
        }
        
        return result;
    }
    
    /**
     * Counts my_trolley rows with the same line identity as checkTrolleyItem, but without the
     * _EDITABLE filter, so rows with any flag, NULL included, are counted. It re-fetches the
     * handle only when there is none or it is closed, not when this thread holds the lock. Codes
     * are "0" found, "1" not found, "E-0004" for a null item and "E-0006" for an exception.
     */
    private SparseArray<String> checkTrolleyItemNoEdit(TrolleyItem item){
        
        SparseArray<String> result = new SparseArray<String>();
        
        String where = "";        
        try {
            // A null item returns before the handle is checked, so no database work is done for
            // it.
            if(item==null) {
                result.put(0, "E-0004");
                result.put(1, "Invalid Trolley Item...");
                return result;
            }
            
            if(database == null) {
                open();
            } else {
                if(!database.isOpen())
                    open();
            }
            
            where = "_stockcode= ? AND _linkcode=? AND _SplitCode=" + item.getSplitCode() + " AND COLUMN_SizeCode=? AND _LINE='" + item.LINENO +"' AND COLUMN_OrderLineNo='" + item.OrderLineNo +"' AND COLUMN_OrderLineRecID='" + item.OrderLineRecID +"' AND _barcode=?  ";
            // In this where clause _barcode comes last, after the line numbers. The ? marks still
            // run stock, link, size and barcode, which is exactly the order of this array.
            String[] args = new String[] { String.valueOf(item.getStockCode()), String.valueOf(item.getLinkCode()), String.valueOf(item.SizeCode), String.valueOf(item.getBarcode()) };
            Cursor cursor = database.query("my_trolley", allTrolley, where , args, null, null, null);
            
            // Any positive count is reported as found; several matching rows are not told apart
            // from one.
            if(cursor.getCount() > 0) {
                result.put(0, "0");
                result.put(1, "Item Found!!");
            } else {
                result.put(0, "1");
                result.put(1, "Item Not Found!!");
            }
            cursor.close();
            
        } catch(Exception err) { 
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());
        }
        
        return result;
    }
    
    /**
     * Overwrites the my_trolley row whose _recid equals the item's rec id with the item's current
     * values, including _qty and _EDITABLE. It checks neither the line identity nor the editable
     * flag first. cursorToTrolleyItem copies _recid into the item, so an item read from this table
     * can be written back here. Returns "0" with the changed row count, "E-0001" when no row has
     * that id, "E-0002" for a null item or empty stock code, and "E-0006" on an exception.
     */
    public SparseArray<String> updateTrolleyItem_Editable(TrolleyItem item){
        
        SparseArray<String> result = new SparseArray<String>();
        
        try {
            
            // The null test runs first, so getStockCode is never called on a null item thanks to
            // short-circuit evaluation. A null stock code makes isEmpty throw, and the catch below
            // turns that into "E-0006".
            if(item==null || item.getStockCode().isEmpty()) {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
            } else {
                // The handle is only checked once the item has passed validation, so a rejected
                // item never opens the database.
                if(database != null) {
                    if(!database.isOpen() || database.isDbLockedByCurrentThread()) {
                        open();
                    }
                } else {
                    open();
                }
                
                
                // Each key must be an exact my_trolley column name. An unknown name makes update
                // throw, and the catch turns that into "E-0006". _recid is not put, so the row
                // keeps its id.
                ContentValues cv = new ContentValues();
                
                cv.put("COLUMN_OrderNo", item.OrderNo);
                cv.put("COLUMN_OrderLineNo", item.OrderLineNo);
                cv.put("COLUMN_OrderLineRecID", item.OrderLineRecID);
                cv.put("COLUMN_RolLCnt", item.RolLCnt);
                cv.put("COLUMN_FabricItem", item.FabricItem);              
                // The line number is rewritten from the item. Because it is part of the identity
                // that checkTrolleyItem matches on, changing it here moves the row to a different
                // identity.
                cv.put("_LINE", item.LINENO);
                cv.put("_SUPPLIER", item.getSupplier());
                cv.put("_GROUP", item.getGroup());
                cv.put("_PromoFromQTY",item.getPromoFromQty());
                cv.put("_PromoToQTY",item.getPromoToQty());
                cv.put("_ScaleLine", item.getScaleLine());
                cv.put("_ScaleValue", item.getScaleValue());
                cv.put("_ONLAYBYE", item.getOnLaybye());
                cv.put("_ONDISPATCH", item.getOnDispatch());
                cv.put("_AVAILABLE", item.getOnAvailable());
                cv.put("_SINGLES", item.getSingles());
                cv.put("_scaleitem", item.getScaleItem());
                cv.put("_ScaleType", item.getScaleType());
                cv.put("_KIT_FUNCTION", item.getKitFunction());
                cv.put("_OrdItemUnits",item.getOrdItemUnits());
                cv.put("_OLD_PRICE", item.getOldPrice());
                cv.put("_OLD_EXCL",item.getOldExcl());
                cv.put("_OLD_INCL",item.getOldIncl());
                cv.put("_VarPromCount",item.getVarPromCount());
                cv.put("_VarPromMulti",item.getVarPromMulti());
                cv.put("_PriceChange", item.getPriceChange());
                cv.put("_SplitRemQty",item.getSplitRemQty());
                cv.put("_co", item.getCO());
                cv.put("_branch", item.getBranch());
                cv.put("_CHANGEPRICE", item.getChangeSelling());
                cv.put("_stocktype", item.getStockType());
                // Stock code, link code and barcode are identity columns too. Writing them means
                // later lookups find the row under the item's values, not the values it had before
                // this call.
                cv.put("_stockcode", item.getStockCode());
                cv.put("_packunit", item.getUnits()); 
                cv.put("_barcode", item.getBarcode()); 
                cv.put("_priceexcl", item.getExcl());
                cv.put("_priceincl", item.getIncl());
                // _qty is always written here, unlike in updateTrolleyItem, where it depends on
                // updateQuantity.
                cv.put("_qty", item.getQuantity());
                cv.put("_desc1", item.getDescription1());
                cv.put("_desc2", item.getDescription2());
                cv.put("_packsize", item.getPackSize());
                cv.put("_pricecode", item.getPriceCode());
                cv.put("_linkcode", item.getLinkCode());
                cv.put("_freeqty", item.getFreeQuantity());
                cv.put("_wh", item.getWH());
                cv.put("_mup", item.getMUP());
                cv.put("_freeNOOFBOX", item.getFreeNOOFBOX());
                cv.put("_gp", item.getGP());
                cv.put("_discp", item.getDiscP());
                cv.put("_discv", item.getDiscV());
                cv.put("_maxdiscp", item.getMaxDiscP());
                cv.put("_maxdiscv", item.getMaxDiscV());
                cv.put("_mingp", item.getMinGP());
                cv.put("_rounding", item.getRounding());
                cv.put("_costexcl", item.getCostExcl());
                cv.put("_costincl", item.getCostIncl());
                cv.put("_promoexcl",item.getPromoExcl());
                cv.put("_promoincl",item.getPromoIncl());
                cv.put("_discvalue",item.getDiscountValue());
                cv.put("_discType",item.getDiscountType());
                cv.put("_promo",item.getPromotion());
                cv.put("_promoCode",item.getPromotionCode());
                cv.put("_promoType",item.getPromotionType());
                cv.put("_RebAmnt",item.getRebAmnt());
                cv.put("_max", item.getMaxQuantity());
                cv.put("_status", item.getStatus());
                cv.put("_pin", item.getPin());
                cv.put("_pintype", item.getPinType());
                cv.put("_reference", item.getReference());
                cv.put("_serial", item.getSerial());
                cv.put("_textbody", item.getPinBody());
                cv.put("_textheader", item.getPinHeader());
                cv.put("_texthelp", item.getPinHelp());
                cv.put("_textfooter", item.getPinFooter());
                cv.put("_SalesRep", item.getSalesRep());
                cv.put("_LineVAT", item.getLineVAT());
                cv.put("_LineTotalExcl", item.getLineTotalExcl());
                cv.put("_LineTotalIncl", item.getLineTotalIncl());
                cv.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                cv.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                cv.put("_Profit", item.getProfit());
                cv.put("_AvgCostIncl", item.getAvgCostIncl());
                cv.put("_AvgCostExcl", item.getAvgCostExcl());
                cv.put("_LineTotal", item.getLineTotal());
                cv.put("_QtyDecimal", item.getQtyDecimal());
                cv.put("_CostDecimal", item.getCostDecimal());
                cv.put("_SellDecimal", item.getSellDecimal());
                cv.put("_QTYInvoice", item.getQTYInvoice());
                cv.put("_PRICE", item.getPrice());
                cv.put("_PROMONO", item.getPromotionNo());
                cv.put("_DEBDeal", item.getDEBDeal());
                cv.put("_SellBelow", item.getSellBelow());
                cv.put("_TrueMiscItem", item.getTrueMiscItem());           
                cv.put("_Dept", item.getDept());
                cv.put("_SubDept", item.getSubDept());
                cv.put("_MiscGP", item.getMiscGP());           
                cv.put("_Excl01", item.getExcl01());
                cv.put("_Incl01", item.getIncl01());
                cv.put("_Price01", item.getPrice01());
                cv.put("_vatrate", item.getVATRate());
                cv.put("_vatcode", item.getVATCode());
                cv.put("_SaleGroup", item.getSaleGroup());           
                cv.put("_DIMENSIONS", item.getDIMENSIONS());  
                cv.put("_DRCR", item.getDRCR());           
                cv.put("_SQMBOX", item.getSQMBOX());  
                cv.put("_TILESIZE", item.getTILESIZE());           
                cv.put("_TILEGRADE", item.getTILEGRADE());
                cv.put("_NOOFBOX", item.getNOOFBOX());           
                cv.put("_CASES", item.getCASES());  
                cv.put("_PALETTES", item.getPALETTES());           
                cv.put("_WEIGHT", item.getWEIGHT());  
                cv.put("_LINEWEIGHT", item.getLineWEIGHT());           
                cv.put("_LoyaltyPnts", item.getLoyaltyPnts());  
                cv.put("_SplitQty", item.getSplitQty());           
                cv.put("_SplitUnits", item.getSplitUnits());  
                cv.put("_SplitPriceExcl", item.getSplitPriceExcl());           
                cv.put("_SplitPriceIncl", item.getSplitPriceIncl());  
                cv.put("_PickQty", item.getPickQty());           
                cv.put("_PickBox", item.getPickBox()); 
                cv.put("_SerialTrack", item.getSerialTrack());           
                cv.put("_Variant", item.getVariant());
                cv.put("_SerialCount", item.getSerialCount());
                // Split code is another identity column. The lookups put it into the SQL text as a
                // number, so the value stored here must equal the one later searched for.
                cv.put("_SplitCode", item.getSplitCode());
                cv.put("_OnHand", item.getOnHand());
                cv.put("_NegativeQty", item.getNegativeQty());                   
                cv.put("_FreeStockCode", item.getFreeStockCode());
                cv.put("_FreeLinkCode", item.getFreeLinkCode());
                cv.put("_FreeDescription01", item.getFreeDescription01());
                cv.put("_FreeStockQty", item.getFreeStockQty());
                cv.put("_FreePerQty", item.getFreePerQty());
                cv.put("_BINLOCATION", item.getBinLocation());
                cv.put("_RebAvgAmnt", item.getRebAvgAmnt());
                cv.put("_DispatchBox", item.getDispatchBox());
                cv.put("_DispatchBranch", item.getDispatchBranch());
                cv.put("_QTYBalance", item.getQTYBalance());
                cv.put("_QTYRETURNED", item.getQTYRETURNED());
                cv.put("_SUPERVISOR", item.getSUPERVISOR());
                cv.put("_Supervisor2", item.getSupervisor2());
                cv.put("_BaseType", item.getBaseType());
                cv.put("_BaseRef", item.getBaseRef());
                cv.put("_BasePriceCode", item.getBasePriceCode());
                cv.put("_BasePrice", item.getBasePrice());
                cv.put("_DebDealExcl", item.getDebDealExcl());
                cv.put("_DebDealIncl", item.getDebDealIncl());
                cv.put("_AuthoriseCode", item.getAuthoriseCode());
                // Writing _EDITABLE from the item lets this method change the flag that
                // checkTrolleyItem and getTrolleyItemEditable filter on. After any value other
                // than 'Y' or empty, those lookups no longer see the row.
                cv.put("_EDITABLE", item.getEditable());
                cv.put("_CUSTOM_VATRATE", item.getCustomVATRate());
                
                cv.put("COLUMN_SuppCode", item.SuppCode);
                cv.put("COLUMN_ORDERQTY", item.ORDERQTY);
                cv.put("COLUMN_ORDERFREEQTY", item.ORDERFREEQTY);
                cv.put("COLUMN_ORDERPRICE", item.ORDERPRICE);
                cv.put("COLUMN_INVQTY", item.INVQTY);
                cv.put("COLUMN_INVFREEQTY", item.INVFREEQTY);
                cv.put("COLUMN_INVPRICE", item.INVPRICE );
                cv.put("COLUMN_INVDISCOUNT", item.INVDISCOUNT);
                cv.put("COLUMN_INVTAX", item.INVTAX);
                cv.put("COLUMN_Invweight", item.Invweight );
                cv.put("COLUMN_Invcases", item.Invcases);
                cv.put("COLUMN_FOREIGNCCY",  item.FOREIGNCCY);
                cv.put("COLUMN_RATE", item.RATE);
                cv.put("COLUMN_REBATECOST", item.REBATECOST);
                cv.put("COLUMN_REBATENCOST", item.REBATENCOST  );
                cv.put("COLUMN_INPUTRTOTAL",item.INPUTRTOTAL);
                cv.put("COLUMN_INPUTITOTAL",item.INPUTITOTAL);
                cv.put("COLUMN_BASETYPE",item.BASETYPE);  
                cv.put("COLUMN_BASEREF",item.BASEREF );        
                cv.put("COLUMN_BASELINE",item.BASELINE );        
                cv.put("COLUMN_LINKCODENETCOST",item.LINKCODENETCOST);      
                cv.put("COLUMN_Virtualcard",   item.Virtualcard);       
                cv.put("COLUMN_Doccharges", item.Doccharges);    
                cv.put("COLUMN_Docdiscounts", item.Docdiscounts);
                cv.put("COLUMN_RECVNETUNIT",item.RECVNETUNIT); 
                cv.put("COLUMN_RECVNNET", item.RECVNNET  );
                cv.put("COLUMN_Doctallyexcl",item.Doctallyexcl );
                cv.put("COLUMN_Doctallyincl",item.Doctallyincl );
                cv.put("COLUMN_Linetallyexcl", item.Linetallyexcl);
                cv.put("COLUMN_Tonnagerebcosted", item.Tonnagerebcosted);       
                cv.put("COLUMN_Tonnagerebnoncosted", item.Tonnagerebnoncosted);        
                cv.put("COLUMN_Returnline", item.Returnline);        
                cv.put("COLUMN_Returnreason", item.Returnreason);     
                cv.put("_freeNOOFBOX", item.getFreeNOOFBOX());                
                cv.put("COLUMN_SizeItem", item.SizeItem);               
                cv.put("COLUMN_DispatchItem", item.DispatchItem);               
                // Size code is bound as text by every lookup, so it is stored as given to match
                // those string arguments.
                cv.put("COLUMN_SizeCode", item.SizeCode);               
                cv.put("COLUMN_DispatchID", item.DispatchID);               
                cv.put("COLUMN_TileItem", item.getTileItem());               

                
                // The rec id is written into the SQL text, and no arguments are bound.
                // SQLiteDatabase.update returns the number of changed rows, so an id that matches
                // no row gives 0 and the "E-0001" branch.
                long updated = database.update("my_trolley", cv, "_recid= "+item.getRecID()+" ", null);
                
                if(updated > 0) {                    
                    result.put(0, "0");
                    // Key 1 holds the changed row count as text, for example "1" when one row was
                    // overwritten.
                    result.put(1, String.valueOf(updated));
                } else {
                    result.put(0, "E-0001");
                    // Zero rows changed is reported as "E-0001", with a fixed message and no
                    // further detail.
                    result.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                }
            }
            
        } catch(Exception err) { 
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());  
        }
        
        return result;
    }
    
    // Updates the matching editable line; scale items and missing lines are inserted when createIfNot is set
    public SparseArray<String> updateTrolleyItem(TrolleyItem item, boolean updateQuantity, boolean createIfNot){
        
        // checkItem receives the lookup result. Its key 0 decides below between updating,
        // inserting and returning the lookup result unchanged.
        SparseArray<String> result = new SparseArray<String>();
        SparseArray<String> checkItem;
                
        try {
            
            // A null item is rejected with "E-0002" before any database work.
            if(item==null) {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
            } else {
                // Ensures a usable handle before the scale check and lookup: open() runs when none
                // exists, when it is closed, or when this thread holds its lock.
                if(database != null) {
                    if(!database.isOpen() || database.isDbLockedByCurrentThread()) {
                        open();
                    }
                } else {
                    open();
                }
                
                // Scale items, where getScaleItem equals "Y" in any letter case, skip the identity
                // lookup entirely. With createIfNot set, each call inserts a new row, so the same
                // scale item sent twice gives two lines. Without it, code "1" is returned and the
                // table is not queried. A null scale flag throws here and becomes "E-0006".
                if(item.getScaleItem().equalsIgnoreCase("Y")) {
                    if(createIfNot){
                        return createTrolleyItem(item);
                    } else {
                        // Code "1" goes back with the fixed text shown; no row is written.
                        result.put(0, "1");
                        result.put(1, "Already Exists!!");
                    }
                } else {
                        
                    // The lookup applies the editable filter. A row whose _EDITABLE is neither 'Y'
                    // nor empty counts as not found, so with createIfNot the create branch adds a
                    // new row beside it.
                    checkItem =  checkTrolleyItem(item);

                    // Code "0" means at least one editable row shares the identity. The update
                    // below overwrites every such row, not just one.
                    if(Utils.Number_Map_String(checkItem, 0).equalsIgnoreCase("0")) {
                      
                        // Uses the same column mapping as updateTrolleyItem_Editable, except that
                        // _qty is conditional. When a column is added, the three trolley writers
                        // need the same put.
                        ContentValues cv = new ContentValues();
                        
                        cv.put("COLUMN_OrderNo", item.OrderNo);
                        cv.put("COLUMN_OrderLineNo", item.OrderLineNo);
                        cv.put("COLUMN_OrderLineRecID", item.OrderLineRecID);
                        cv.put("COLUMN_RolLCnt", item.RolLCnt);
                        cv.put("COLUMN_FabricItem", item.FabricItem);
                        cv.put("_LINE", item.LINENO);
                        cv.put("_SUPPLIER", item.getSupplier());
                        cv.put("_GROUP", item.getGroup());
                        cv.put("_PromoFromQTY",item.getPromoFromQty());
                        cv.put("_PromoToQTY",item.getPromoToQty());  
                        cv.put("_ScaleLine", item.getScaleLine());
                        cv.put("_ScaleValue", item.getScaleValue());
                        cv.put("_ONLAYBYE", item.getOnLaybye());
                        cv.put("_ONDISPATCH", item.getOnDispatch());
                        cv.put("_AVAILABLE", item.getOnAvailable());
                        cv.put("_SINGLES", item.getSingles());             
                        cv.put("_scaleitem", item.getScaleItem());
                        cv.put("_ScaleType", item.getScaleType());   
                        cv.put("_KIT_FUNCTION", item.getKitFunction());
                        cv.put("_OrdItemUnits",item.getOrdItemUnits());
                        cv.put("_OLD_PRICE", item.getOldPrice());
                        cv.put("_OLD_EXCL",item.getOldExcl());
                        cv.put("_OLD_INCL",item.getOldIncl());
                        cv.put("_VarPromCount",item.getVarPromCount());
                        cv.put("_VarPromMulti",item.getVarPromMulti());
                        cv.put("_PriceChange", item.getPriceChange());
                        cv.put("_SplitRemQty",item.getSplitRemQty());

                        cv.put("_co", item.getCO());           
                        cv.put("_branch", item.getBranch());
                        cv.put("_CHANGEPRICE", item.getChangeSelling());
                        cv.put("_stocktype", item.getStockType()); 
                        cv.put("_stockcode", item.getStockCode());   
                        cv.put("_packunit", item.getUnits());
                        cv.put("_barcode", item.getBarcode());           
                        cv.put("_priceexcl", item.getExcl());
                        cv.put("_priceincl", item.getIncl());
                        
                         // With updateQuantity false, the stored quantity survives the update: a
                         // row holding _qty 5 stays at 5 when the item carries 2, while true
                         // writes 2. Every other mapped column is overwritten either way.
                         if(updateQuantity) {
                            cv.put("_qty", item.getQuantity());
                         }
                        cv.put("_desc1",item.getDescription1());
                        cv.put("_desc2",item.getDescription2());
                        cv.put("_packsize",item.getPackSize());
                        cv.put("_pricecode",item.getPriceCode());
                        cv.put("_linkcode",item.getLinkCode());                                 
                        
                        cv.put("_freeqty", item.getFreeQuantity());
                        cv.put("_wh", item.getWH());
                        cv.put("_mup", item.getMUP());
                        cv.put("_gp", item.getGP());
                        cv.put("_discp", item.getDiscP());
                        cv.put("_discv", item.getDiscV());
                        cv.put("_maxdiscp", item.getMaxDiscP());
                        cv.put("_maxdiscv", item.getMaxDiscV());
                        cv.put("_mingp", item.getMinGP());
                        cv.put("_rounding", item.getRounding());
                        cv.put("_costexcl", item.getCostExcl());
                        cv.put("_costincl", item.getCostIncl());
                        cv.put("_promoexcl",item.getPromoExcl());
                        cv.put("_promoincl",item.getPromoIncl());
                        cv.put("_discvalue",item.getDiscountValue());
                        cv.put("_discType",item.getDiscountType());
                        cv.put("_promo",item.getPromotion());
                        cv.put("_promoCode",item.getPromotionCode());
                        cv.put("_promoType",item.getPromotionType());
                        cv.put("_RebAmnt",item.getRebAmnt());
                        cv.put("_max", item.getMaxQuantity());          
                        cv.put("_status", item.getStatus());
                        cv.put("_pin", item.getPin()); 
                        cv.put("_pintype", item.getPinType());
                        cv.put("_reference", item.getReference()); 
                        cv.put("_serial", item.getSerial()); 
                        cv.put("_textbody", item.getPinBody());
                        cv.put("_textheader", item.getPinHeader());
                        cv.put("_texthelp", item.getPinHelp());
                        cv.put("_textfooter", item.getPinFooter());                 
                        cv.put("_SalesRep", item.getSalesRep());
                        cv.put("_LineVAT", item.getLineVAT());
                        cv.put("_LineTotalExcl", item.getLineTotalExcl());
                        cv.put("_LineTotalIncl", item.getLineTotalIncl());
                        cv.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                        cv.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                        cv.put("_Profit", item.getProfit());
                        cv.put("_AvgCostIncl", item.getAvgCostIncl());
                        cv.put("_AvgCostExcl", item.getAvgCostExcl());
                        cv.put("_LineTotal", item.getLineTotal());
                        cv.put("_QtyDecimal", item.getQtyDecimal());
                        cv.put("_CostDecimal", item.getCostDecimal());
                        cv.put("_SellDecimal", item.getSellDecimal());
                        cv.put("_QTYInvoice", item.getQTYInvoice());
                        cv.put("_PRICE", item.getPrice());
                        cv.put("_PROMONO", item.getPromotionNo());
                        cv.put("_DEBDeal", item.getDEBDeal());
                        cv.put("_SellBelow", item.getSellBelow());
                        cv.put("_TrueMiscItem", item.getTrueMiscItem());           
                        cv.put("_Dept", item.getDept());
                        cv.put("_SubDept", item.getSubDept());
                        cv.put("_MiscGP", item.getMiscGP());           
                        cv.put("_Excl01", item.getExcl01());
                        cv.put("_Incl01", item.getIncl01());
                        cv.put("_Price01", item.getPrice01());
                        cv.put("_vatrate", item.getVATRate());
                        cv.put("_vatcode", item.getVATCode());
                        cv.put("_SaleGroup", item.getSaleGroup());           
                        cv.put("_DIMENSIONS", item.getDIMENSIONS());  
                        cv.put("_DRCR", item.getDRCR());           
                        cv.put("_SQMBOX", item.getSQMBOX());  
                        cv.put("_TILESIZE", item.getTILESIZE());           
                        cv.put("_TILEGRADE", item.getTILEGRADE());
                        cv.put("_NOOFBOX", item.getNOOFBOX());           
                        cv.put("_CASES", item.getCASES());  
                        cv.put("_PALETTES", item.getPALETTES());           
                        cv.put("_WEIGHT", item.getWEIGHT());  
                        cv.put("_LINEWEIGHT", item.getLineWEIGHT());           
                        cv.put("_LoyaltyPnts", item.getLoyaltyPnts());  
                        cv.put("_SplitQty", item.getSplitQty());           
                        cv.put("_SplitUnits", item.getSplitUnits());  
                        cv.put("_SplitPriceExcl", item.getSplitPriceExcl());
                        cv.put("_SplitPriceIncl", item.getSplitPriceIncl());
                        cv.put("_PickQty", item.getPickQty());           
                        cv.put("_PickBox", item.getPickBox()); 
                        cv.put("_SerialTrack", item.getSerialTrack());           
                        cv.put("_Variant", item.getVariant());
                        cv.put("_SerialCount", item.getSerialCount());
                        cv.put("_SplitCode", item.getSplitCode()); 
                        cv.put("_OnHand", item.getOnHand());
                        cv.put("_NegativeQty", item.getNegativeQty());
                        cv.put("_FreeStockCode", item.getFreeStockCode());
                        cv.put("_FreeLinkCode", item.getFreeLinkCode());
                        cv.put("_FreeDescription01", item.getFreeDescription01());
                        cv.put("_FreeStockQty", item.getFreeStockQty());
                        cv.put("_FreePerQty", item.getFreePerQty());
                        cv.put("_BINLOCATION", item.getBinLocation());
                        cv.put("_RebAvgAmnt", item.getRebAvgAmnt());
                        cv.put("_DispatchBox", item.getDispatchBox());
                        cv.put("_DispatchBranch", item.getDispatchBranch());
                        cv.put("_QTYBalance", item.getQTYBalance());
                        cv.put("_QTYRETURNED", item.getQTYRETURNED());
                        cv.put("_SUPERVISOR", item.getSUPERVISOR());
                        cv.put("_Supervisor2", item.getSupervisor2());
                        cv.put("_BaseType", item.getBaseType());
                        cv.put("_BaseRef", item.getBaseRef());
                        cv.put("_BasePriceCode",item.getBasePriceCode());  
                        cv.put("_BasePrice", item.getBasePrice());
                        cv.put("_DebDealExcl", item.getDebDealExcl());
                        cv.put("_DebDealIncl", item.getDebDealIncl());
                        cv.put("_AuthoriseCode", item.getAuthoriseCode());
                        // _EDITABLE is rewritten from the item. If the item carries a flag other
                        // than 'Y' or empty, later calls with this identity no longer match the
                        // row and go to the create branch.
                        cv.put("_EDITABLE", item.getEditable());
                        cv.put("_CUSTOM_VATRATE", item.getCustomVATRate());                        
                        
                        cv.put("COLUMN_SuppCode", item.SuppCode);
                        cv.put("COLUMN_ORDERQTY", item.ORDERQTY);
                        cv.put("COLUMN_ORDERFREEQTY", item.ORDERFREEQTY);
                        cv.put("COLUMN_ORDERPRICE", item.ORDERPRICE);
                        cv.put("COLUMN_INVQTY", item.INVQTY);
                        cv.put("COLUMN_INVFREEQTY", item.INVFREEQTY);
                        cv.put("COLUMN_INVPRICE", item.INVPRICE );
                        cv.put("COLUMN_INVDISCOUNT", item.INVDISCOUNT);
                        cv.put("COLUMN_INVTAX", item.INVTAX);
                        cv.put("COLUMN_Invweight", item.Invweight );
                        cv.put("COLUMN_Invcases", item.Invcases);
                        cv.put("COLUMN_FOREIGNCCY",  item.FOREIGNCCY);
                        cv.put("COLUMN_RATE", item.RATE);
                        cv.put("COLUMN_REBATECOST", item.REBATECOST);
                        cv.put("COLUMN_REBATENCOST", item.REBATENCOST  );
                        cv.put("COLUMN_INPUTRTOTAL",item.INPUTRTOTAL);
                        cv.put("COLUMN_INPUTITOTAL",item.INPUTITOTAL);
                        cv.put("COLUMN_BASETYPE",item.BASETYPE);  
                        cv.put("COLUMN_BASEREF",item.BASEREF );        
                        cv.put("COLUMN_BASELINE",item.BASELINE );        
                        cv.put("COLUMN_LINKCODENETCOST",item.LINKCODENETCOST);      
                        cv.put("COLUMN_Virtualcard",   item.Virtualcard);       
                        cv.put("COLUMN_Doccharges", item.Doccharges);    
                        cv.put("COLUMN_Docdiscounts", item.Docdiscounts);
                        cv.put("COLUMN_RECVNETUNIT",item.RECVNETUNIT); 
                        cv.put("COLUMN_RECVNNET", item.RECVNNET  );
                        cv.put("COLUMN_Doctallyexcl",item.Doctallyexcl );
                        cv.put("COLUMN_Doctallyincl",item.Doctallyincl );
                        cv.put("COLUMN_Linetallyexcl", item.Linetallyexcl);
                        cv.put("COLUMN_Tonnagerebcosted", item.Tonnagerebcosted);       
                        cv.put("COLUMN_Tonnagerebnoncosted", item.Tonnagerebnoncosted);        
                        cv.put("COLUMN_Returnline", item.Returnline);        
                        cv.put("COLUMN_Returnreason", item.Returnreason);     
                        cv.put("_freeNOOFBOX", item.getFreeNOOFBOX());    
                        cv.put("COLUMN_TileItem", item.getTileItem());  
                        cv.put("COLUMN_SizeItem", item.SizeItem);               
                        cv.put("COLUMN_DispatchItem", item.DispatchItem);               
                        cv.put("COLUMN_SizeCode", item.SizeCode);               
                        cv.put("COLUMN_DispatchID", item.DispatchID);               



                        // This check looks only at null and closed, unlike the check at the top of
                        // the method, which also reacts to the lock.
                        if(database == null) {
                           open();
                        } else {
                           if(!database.isOpen())
                               open();
                        }                    
                        
                        // The argument order matches the four ? marks in the where clause below:
                        // stock code, link code, size code, barcode.
                        String[] args = new String[] { String.valueOf(item.getStockCode()), String.valueOf(item.getLinkCode()), String.valueOf(item.SizeCode), String.valueOf(item.getBarcode()) };
                        // This where clause repeats checkTrolleyItem's, so the update covers
                        // exactly the rows that lookup counted. If two rows share the identity,
                        // both are overwritten and key 1 reports 2. The two clauses must change
                        // together, or the found check and the update could select different rows.
                        long updated = database.update("my_trolley", cv, "_stockcode= ? AND _linkcode=? AND _SplitCode=" + item.getSplitCode() + " AND COLUMN_SizeCode=? AND _barcode=? AND _LINE='" + item.LINENO +"' AND COLUMN_OrderLineNo='" + item.OrderLineNo +"' AND COLUMN_OrderLineRecID='" + item.OrderLineRecID +"' AND _EDITABLE IN ('Y','') ", args);
                        
                        if(updated > 0) {                    
                            // Key 1 carries the number of rows overwritten, as text.
                            result.put(0, "0");
                            result.put(1, String.valueOf(updated));
                        } else {
                            // A zero count after a "0" lookup can occur if the rows changed
                            // between the count and the update. It is reported as "E-0001".
                            result.put(0, "E-0001");
                            result.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if(Utils.Number_Map_String(checkItem, 0).equalsIgnoreCase("1") ) {
                        if(createIfNot){
                            return createTrolleyItem(item);
                        } else {
                            result.put(0, "1");
                            result.put(1, "Already Exists!!");
                        }
                        
                    } else {
                        // Any other lookup code, such as "2" or "E-0006", is returned unchanged,
                        // so the caller sees the lookup's own message.
                        return checkItem;
                    }
                }   
                
            }
            
        } catch(Exception err) { 
            // Errors in building the values or running the update become "E-0006" with the
            // exception's message.
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());  
        }
        
        return result;
    }
    
    /**
     * Inserts a new my_trolley row from the item with no duplicate check, so a direct call for an
     * existing line adds a second row with the same identity. On success, key 0 is "0" and key 1
     * the new row id as text. "E-0001" means the insert reported failure, "E-0002" a null item and
     * "E-0006" an exception.
     */
    public SparseArray<String> createTrolleyItem(TrolleyItem item){
        
        SparseArray<String> result = new SparseArray<String>();
        
        try {
            
            // Unlike the update methods, the handle is checked before the null test, so even a
            // null item fetches a handle.
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            if(item==null) {
                // A null item gets "E-0002", the same code the update methods use for a null item.
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
            } else {
                // _qty is always written here and _recid is not supplied. Otherwise the mapping
                // matches the two update methods.
                ContentValues cv = new ContentValues();

                cv.put("COLUMN_OrderNo", item.OrderNo);
                cv.put("COLUMN_OrderLineNo", item.OrderLineNo);
                cv.put("COLUMN_OrderLineRecID", item.OrderLineRecID);
                cv.put("COLUMN_RolLCnt", item.RolLCnt);
                cv.put("COLUMN_FabricItem", item.FabricItem);                
                cv.put("_LINE", item.LINENO);
                cv.put("_SUPPLIER", item.getSupplier());
                cv.put("_GROUP", item.getGroup());
                cv.put("_PromoFromQTY",item.getPromoFromQty());
                cv.put("_PromoToQTY",item.getPromoToQty());
                cv.put("_ScaleLine", item.getScaleLine());
                cv.put("_ScaleValue", item.getScaleValue());
                cv.put("_scaleitem", item.getScaleItem());
                cv.put("_ScaleType", item.getScaleType());       
                cv.put("_ONLAYBYE", item.getOnLaybye());
                cv.put("_ONDISPATCH", item.getOnDispatch());
                cv.put("_AVAILABLE", item.getOnAvailable());
                cv.put("_SINGLES", item.getSingles());
                cv.put("_KIT_FUNCTION", item.getKitFunction());
                cv.put("_OrdItemUnits",item.getOrdItemUnits());
                cv.put("_OLD_EXCL",item.getOldExcl());
                cv.put("_OLD_INCL",item.getOldIncl());
                cv.put("_OLD_PRICE", item.getOldPrice());
                cv.put("_VarPromCount",item.getVarPromCount());
                cv.put("_VarPromMulti",item.getVarPromMulti());
                cv.put("_PriceChange", item.getPriceChange());
                cv.put("_SplitRemQty",item.getSplitRemQty());


                cv.put("_co", item.getCO());           
                cv.put("_branch", item.getBranch());
                cv.put("_CHANGEPRICE", item.getChangeSelling());
                cv.put("_stocktype", item.getStockType()); 
                cv.put("_stockcode", item.getStockCode());   
                cv.put("_packunit", item.getUnits());
                cv.put("_barcode", item.getBarcode());           
                cv.put("_priceexcl", item.getExcl());
                cv.put("_priceincl", item.getIncl());
                cv.put("_qty", item.getQuantity());
                cv.put("_desc1",item.getDescription1());
                cv.put("_desc2",item.getDescription2());
                cv.put("_packsize",item.getPackSize());
                cv.put("_pricecode",item.getPriceCode());
                cv.put("_linkcode",item.getLinkCode());                                 
                cv.put("_freeqty", item.getFreeQuantity());
                cv.put("_wh", item.getWH());
                cv.put("_mup", item.getMUP());
                cv.put("_gp", item.getGP());
                cv.put("_discp", item.getDiscP());
                cv.put("_discv", item.getDiscV());
                cv.put("_maxdiscp", item.getMaxDiscP());
                cv.put("_maxdiscv", item.getMaxDiscV());
                cv.put("_mingp", item.getMinGP());
                cv.put("_rounding", item.getRounding());
                cv.put("_costexcl", item.getCostExcl());
                cv.put("_costincl", item.getCostIncl());
                cv.put("_promoexcl",item.getPromoExcl());
                cv.put("_promoincl",item.getPromoIncl());
                cv.put("_discvalue",item.getDiscountValue());
                cv.put("_discType",item.getDiscountType());
                cv.put("_promo",item.getPromotion());

                cv.put("_promoCode",item.getPromotionCode());
                cv.put("_promoType",item.getPromotionType());
                cv.put("_RebAmnt",item.getRebAmnt());
                cv.put("_max", item.getMaxQuantity());          
                cv.put("_status", item.getStatus());
                cv.put("_pin", item.getPin()); 
                cv.put("_pintype", item.getPinType());
                cv.put("_reference", item.getReference()); 
                cv.put("_serial", item.getSerial()); 
                cv.put("_textbody", item.getPinBody());
                cv.put("_textheader", item.getPinHeader());
                cv.put("_texthelp", item.getPinHelp());
                cv.put("_textfooter", item.getPinFooter());                       

                cv.put("_SalesRep", item.getSalesRep());
                cv.put("_LineVAT", item.getLineVAT());
                cv.put("_LineTotalExcl", item.getLineTotalExcl());
                cv.put("_LineTotalIncl", item.getLineTotalIncl());
                cv.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                cv.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                cv.put("_Profit", item.getProfit());
                cv.put("_AvgCostIncl", item.getAvgCostIncl());
                cv.put("_AvgCostExcl", item.getAvgCostExcl());
                cv.put("_LineTotal", item.getLineTotal());
                cv.put("_QtyDecimal", item.getQtyDecimal());
                cv.put("_CostDecimal", item.getCostDecimal());
                cv.put("_SellDecimal", item.getSellDecimal());
                cv.put("_QTYInvoice", item.getQTYInvoice());
                cv.put("_PRICE", item.getPrice());
                cv.put("_PROMONO", item.getPromotionNo());
                cv.put("_DEBDeal", item.getDEBDeal());
                cv.put("_SellBelow", item.getSellBelow());
                cv.put("_TrueMiscItem", item.getTrueMiscItem());           
                cv.put("_Dept", item.getDept());
                cv.put("_SubDept", item.getSubDept());
                cv.put("_MiscGP", item.getMiscGP());           
                cv.put("_Excl01", item.getExcl01());
                cv.put("_Incl01", item.getIncl01());
                cv.put("_Price01", item.getPrice01());
                cv.put("_vatrate", item.getVATRate());
                cv.put("_vatcode", item.getVATCode());
                cv.put("_SaleGroup", item.getSaleGroup());           
                cv.put("_DIMENSIONS", item.getDIMENSIONS());  
                cv.put("_DRCR", item.getDRCR());           
                cv.put("_SQMBOX", item.getSQMBOX());  
                cv.put("_TILESIZE", item.getTILESIZE());           
                cv.put("_TILEGRADE", item.getTILEGRADE());
                cv.put("_NOOFBOX", item.getNOOFBOX());           
                cv.put("_CASES", item.getCASES());  
                cv.put("_PALETTES", item.getPALETTES());           
                cv.put("_WEIGHT", item.getWEIGHT());  
                cv.put("_LINEWEIGHT", item.getLineWEIGHT());           
                cv.put("_LoyaltyPnts", item.getLoyaltyPnts());  
                cv.put("_SplitQty", item.getSplitQty());           
                cv.put("_SplitUnits", item.getSplitUnits());  
                cv.put("_SplitPriceExcl", item.getSplitPriceExcl());
                cv.put("_SplitPriceIncl", item.getSplitPriceIncl());
                cv.put("_PickQty", item.getPickQty());           
                cv.put("_PickBox", item.getPickBox()); 
                cv.put("_SerialTrack", item.getSerialTrack());           
                cv.put("_Variant", item.getVariant());
                cv.put("_SerialCount", item.getSerialCount());
                cv.put("_SplitCode", item.getSplitCode()); 
                cv.put("_FreeStockCode", item.getFreeStockCode());
                cv.put("_FreeLinkCode", item.getFreeLinkCode());
                cv.put("_FreeDescription01", item.getFreeDescription01());
                cv.put("_FreeStockQty", item.getFreeStockQty());
                cv.put("_FreePerQty", item.getFreePerQty());
                cv.put("_OnHand", item.getOnHand());
                cv.put("_NegativeQty", item.getNegativeQty());
                cv.put("_BINLOCATION", item.getBinLocation());
                cv.put("_RebAvgAmnt", item.getRebAvgAmnt());
                cv.put("_DispatchBox", item.getDispatchBox());
                cv.put("_DispatchBranch", item.getDispatchBranch());
                cv.put("_QTYBalance", item.getQTYBalance());
                cv.put("_QTYRETURNED", item.getQTYRETURNED());
                cv.put("_SUPERVISOR", item.getSUPERVISOR());
                cv.put("_Supervisor2", item.getSupervisor2());
                cv.put("_BaseType", item.getBaseType());
                cv.put("_BaseRef", item.getBaseRef());
                cv.put("_BasePriceCode",item.getBasePriceCode());  
                cv.put("_BasePrice", item.getBasePrice());
                cv.put("_DebDealExcl", item.getDebDealExcl());
                cv.put("_DebDealIncl", item.getDebDealIncl());
                cv.put("_AuthoriseCode", item.getAuthoriseCode());
                cv.put("_EDITABLE", item.getEditable());
                cv.put("_CUSTOM_VATRATE", item.getCustomVATRate()); 
                
                cv.put("COLUMN_SuppCode", item.SuppCode);
                cv.put("COLUMN_ORDERQTY", item.ORDERQTY);
                cv.put("COLUMN_ORDERFREEQTY", item.ORDERFREEQTY);
                cv.put("COLUMN_ORDERPRICE", item.ORDERPRICE);
                cv.put("COLUMN_INVQTY", item.INVQTY);
                cv.put("COLUMN_INVFREEQTY", item.INVFREEQTY);
                cv.put("COLUMN_INVPRICE", item.INVPRICE );
                cv.put("COLUMN_INVDISCOUNT", item.INVDISCOUNT);
                cv.put("COLUMN_INVTAX", item.INVTAX);
                cv.put("COLUMN_Invweight", item.Invweight );
                cv.put("COLUMN_Invcases", item.Invcases);
                cv.put("COLUMN_FOREIGNCCY",  item.FOREIGNCCY);
                cv.put("COLUMN_RATE", item.RATE);
                cv.put("COLUMN_REBATECOST", item.REBATECOST);
                cv.put("COLUMN_REBATENCOST", item.REBATENCOST  );
                cv.put("COLUMN_INPUTRTOTAL",item.INPUTRTOTAL);
                cv.put("COLUMN_INPUTITOTAL",item.INPUTITOTAL);
                cv.put("COLUMN_BASETYPE",item.BASETYPE);  
                cv.put("COLUMN_BASEREF",item.BASEREF );        
                cv.put("COLUMN_BASELINE",item.BASELINE );        
                cv.put("COLUMN_LINKCODENETCOST",item.LINKCODENETCOST);      
                cv.put("COLUMN_Virtualcard",   item.Virtualcard);       
                cv.put("COLUMN_Doccharges", item.Doccharges);    
                cv.put("COLUMN_Docdiscounts", item.Docdiscounts);
                cv.put("COLUMN_RECVNETUNIT",item.RECVNETUNIT); 
                cv.put("COLUMN_RECVNNET", item.RECVNNET  );
                cv.put("COLUMN_Doctallyexcl",item.Doctallyexcl );
                cv.put("COLUMN_Doctallyincl",item.Doctallyincl );
                cv.put("COLUMN_Linetallyexcl", item.Linetallyexcl);
                cv.put("COLUMN_Tonnagerebcosted", item.Tonnagerebcosted);       
                cv.put("COLUMN_Tonnagerebnoncosted", item.Tonnagerebnoncosted);        
                cv.put("COLUMN_Returnline", item.Returnline);        
                cv.put("COLUMN_Returnreason", item.Returnreason);  
                
                cv.put("COLUMN_TileItem", item.getTileItem());  
                cv.put("COLUMN_SizeItem", item.SizeItem);               
                cv.put("COLUMN_DispatchItem", item.DispatchItem);               
                cv.put("COLUMN_SizeCode", item.SizeCode);               
                cv.put("COLUMN_DispatchID", item.DispatchID);               


                // Second handle check just before the insert, covering only a missing or closed
                // handle.
                if(database == null) {
                   open();
                } else {
                   if(!database.isOpen())
                       open();
                }                    

                // SQLiteDatabase.insert catches its own SQL errors and returns -1 instead of
                // throwing. That is why success is judged by the returned value, not only by the
                // catch block.
                long inserted = database.insert("my_trolley", null, cv);

                // A positive row id is success, and -1 from a failed insert falls to "E-0001".
                if(inserted > 0) {
                    result.put(0, "0");
                    result.put(1, String.valueOf(inserted));
                } else {
                    // The fixed message carries no detail; the underlying SQL error is not passed
                    // on by insert.
                    result.put(0, "E-0001");
                    result.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
                }
            
            }
            
            
        } catch(Exception err) {
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());
        }
        
        
        return result;
    }
    
     /**
      * Builds a TrolleyItem from the cursor's current row without moving the cursor. The caller
      * must position the cursor on a row and must have queried with a projection that contains
      * every column read here, as allTrolley does. A failed read throws out of this method into
      * the calling reader, which catches it.
      */
     private TrolleyItem cursorToTrolleyItem(Cursor cursor){
        
        TrolleyItem item = new TrolleyItem();

        // A few columns are read through Utils helpers. The rest use getColumnIndex with a typed
        // getter, and those throw when the name is missing from the projection.
        item.OrderNo=Utils.getCursorINT(cursor, "COLUMN_OrderNo");
        item.OrderLineNo=Utils.getCursorINT(cursor, "COLUMN_OrderLineNo"); 
        item.OrderLineRecID=Utils.getCursorINT(cursor, "COLUMN_OrderLineRecID"); 
        item.RolLCnt=Utils.getCursorINT(cursor, "COLUMN_RolLCnt"); 
        // Text columns come back through getString as stored. A NULL column gives a null String on
        // the item.
        item.FabricItem= cursor.getString(cursor.getColumnIndex("COLUMN_FabricItem")); 
        item.LINENO= Utils.getCursorINT(cursor,"_LINE"); 
        item.setSupplier(cursor.getString(cursor.getColumnIndex("_SUPPLIER"))); 
        item.setGroup(cursor.getString(cursor.getColumnIndex("_GROUP"))); 
        // Quantities and prices are read with getFloat, so whatever is stored comes back at float
        // precision.
        item.setPromoFromQty(cursor.getFloat(cursor.getColumnIndex("_PromoFromQTY"))); 
        item.setPromoToQty(cursor.getFloat(cursor.getColumnIndex("_PromoToQTY"))); 
        item.setEditable(cursor.getString(cursor.getColumnIndex("_EDITABLE"))); 
        item.setScaleLine(cursor.getString(cursor.getColumnIndex("_ScaleLine"))); 
        item.setScaleValue(cursor.getFloat(cursor.getColumnIndex("_ScaleValue"))); 
        item.setScaleItem(cursor.getString(cursor.getColumnIndex("_scaleitem"))); 
        item.setScaleType(cursor.getString(cursor.getColumnIndex("_ScaleType"))); 
        item.setOnLaybye(cursor.getFloat(cursor.getColumnIndex("_ONLAYBYE"))); 
        item.setOnDispatch(cursor.getFloat(cursor.getColumnIndex("_ONDISPATCH"))); 
        item.setOnAvailable(cursor.getFloat(cursor.getColumnIndex("_AVAILABLE"))); 
        // Count-like columns such as singles, pack units and decimal places are read with getInt.
        item.setSingles(cursor.getInt(cursor.getColumnIndex("_SINGLES"))); 
        item.setKitFunction(cursor.getString(cursor.getColumnIndex("_KIT_FUNCTION"))); 
        item.setOrdItemUnits(cursor.getInt(cursor.getColumnIndex("_OrdItemUnits"))); 
        item.setOldPrice(cursor.getFloat(cursor.getColumnIndex("_OLD_PRICE"))); 
        item.setOldExcl(cursor.getFloat(cursor.getColumnIndex("_OLD_EXCL"))); 
        item.setOldIncl(cursor.getFloat(cursor.getColumnIndex("_OLD_INCL"))); 
        item.setVarPromCount(cursor.getFloat(cursor.getColumnIndex("_VarPromCount"))); 
        item.setVarPromMulti(cursor.getFloat(cursor.getColumnIndex("_VarPromMulti"))); 
        item.setSplitRemQty(cursor.getFloat(cursor.getColumnIndex("_SplitRemQty"))); 
        item.setPriceChange(cursor.getString(cursor.getColumnIndex("_PriceChange"))); 

        item.setCO(cursor.getString(cursor.getColumnIndex("_co")));
        item.setBranch(cursor.getString(cursor.getColumnIndex("_branch")));
        // Copying _recid into the item is what allows updateTrolleyItem_Editable to write this row
        // back by id.
        item.setRecID(cursor.getInt(cursor.getColumnIndex("_recid"))); 
        item.setStockCode(cursor.getString(cursor.getColumnIndex("_stockcode"))); 
        item.setBarcode(cursor.getString(cursor.getColumnIndex("_barcode"))); 
        item.setDescription1(cursor.getString(cursor.getColumnIndex("_desc1"))); 
        item.setDescription2(cursor.getString(cursor.getColumnIndex("_desc2"))); 
        item.setUnits(cursor.getInt(cursor.getColumnIndex("_packunit")));
        item.setQuantity(cursor.getFloat(cursor.getColumnIndex("_qty")));
        item.setIncl(cursor.getFloat(cursor.getColumnIndex("_priceincl")));
        item.setExcl(cursor.getFloat(cursor.getColumnIndex("_priceexcl")));
        item.setPackSize(cursor.getString(cursor.getColumnIndex("_packsize")));
        item.setPriceCode(cursor.getString(cursor.getColumnIndex("_pricecode")));
        item.setStockType(cursor.getString(cursor.getColumnIndex("_stocktype")));
        item.setLinkCode(cursor.getString(cursor.getColumnIndex("_linkcode")));
        item.setFreeQuantity(cursor.getFloat(cursor.getColumnIndex("_freeqty")));
        item.setWH(cursor.getString(cursor.getColumnIndex("_wh")));
        item.setMUP(cursor.getFloat(cursor.getColumnIndex("_mup")));
        item.setGP(cursor.getFloat(cursor.getColumnIndex("_gp")));
        item.setDiscP(cursor.getFloat(cursor.getColumnIndex("_discp")));
        item.setDiscV(cursor.getFloat(cursor.getColumnIndex("_discv")));
        item.setMaxDiscP(cursor.getFloat(cursor.getColumnIndex("_maxdiscp")));
        item.setMaxDiscV(cursor.getFloat(cursor.getColumnIndex("_maxdiscv")));
        item.setMinGP(cursor.getFloat(cursor.getColumnIndex("_mingp")));
        item.setRounding(cursor.getString(cursor.getColumnIndex("_rounding")));
        item.setCostExcl(cursor.getFloat(cursor.getColumnIndex("_costexcl")));
        item.setCostIncl(cursor.getFloat(cursor.getColumnIndex("_costincl")));
        item.setPromoExcl(cursor.getFloat(cursor.getColumnIndex("_promoexcl")));
        item.setPromoIncl(cursor.getFloat(cursor.getColumnIndex("_promoincl")));
        item.setDiscountValue(cursor.getFloat(cursor.getColumnIndex("_discvalue")));
        item.setDiscountType(cursor.getString(cursor.getColumnIndex("_discType")));
        item.setPromotion(cursor.getString(cursor.getColumnIndex("_promo")));
        item.setPromotionCode(cursor.getString(cursor.getColumnIndex("_promoCode")));
        item.setPromotionType(cursor.getString(cursor.getColumnIndex("_promoType")));
        item.setRebAmnt(cursor.getFloat(cursor.getColumnIndex("_RebAmnt")));
        item.setStatus(cursor.getString(cursor.getColumnIndex("_status")));
        item.setMaxQuantity(cursor.getFloat(cursor.getColumnIndex("_max")));
        item.setPin(cursor.getString(cursor.getColumnIndex("_pin")));
        item.setPinType(cursor.getString(cursor.getColumnIndex("_pintype")));
        item.setSerial(cursor.getString(cursor.getColumnIndex("_serial")));
        item.setReference(cursor.getString(cursor.getColumnIndex("_reference")));
        item.setPinHeader(cursor.getString(cursor.getColumnIndex("_textheader")));
        item.setPinBody(cursor.getString(cursor.getColumnIndex("_textbody")));
        item.setPinFooter(cursor.getString(cursor.getColumnIndex("_textfooter")));
        item.setPinHelp(cursor.getString(cursor.getColumnIndex("_texthelp")));
                    

        item.setSalesRep(cursor.getString(cursor.getColumnIndex("_SalesRep")));
        item.setLineVAT(cursor.getFloat(cursor.getColumnIndex("_LineVAT")));
        item.setLineTotalExcl(cursor.getFloat(cursor.getColumnIndex("_LineTotalExcl")));
        item.setLineTotalIncl(cursor.getFloat(cursor.getColumnIndex("_LineTotalIncl")));
        item.setLineTotalCostExcl(cursor.getFloat(cursor.getColumnIndex("_LineTotalCostExcl")));
        item.setLineTotalCostIncl(cursor.getFloat(cursor.getColumnIndex("_LineTotalCostIncl")));
        item.setProfit(cursor.getFloat(cursor.getColumnIndex("_Profit")));
        item.setAvgCostIncl(cursor.getFloat(cursor.getColumnIndex("_AvgCostIncl")));
        item.setAvgCostExcl(cursor.getFloat(cursor.getColumnIndex("_AvgCostExcl")));
        item.setLineTotal(cursor.getFloat(cursor.getColumnIndex("_LineTotal")));


        item.setQtyDecimal(cursor.getInt(cursor.getColumnIndex("_QtyDecimal")));
        item.setCostDecimal(cursor.getInt(cursor.getColumnIndex("_CostDecimal")));
        item.setSellDecimal(cursor.getInt(cursor.getColumnIndex("_SellDecimal")));


        item.setQTYInvoice(cursor.getFloat(cursor.getColumnIndex("_QTYInvoice")));
        item.setPrice(cursor.getFloat(cursor.getColumnIndex("_PRICE")));
        item.setPromotionNo(cursor.getString(cursor.getColumnIndex("_PROMONO")));
        item.setDEBDeal(cursor.getString(cursor.getColumnIndex("_DEBDeal")));
        item.setSellBelow(cursor.getString(cursor.getColumnIndex("_SellBelow")));
        item.setTrueMiscItem(cursor.getString(cursor.getColumnIndex("_TrueMiscItem")));

        item.setDept(cursor.getString(cursor.getColumnIndex("_Dept")));
        item.setSubDept(cursor.getString(cursor.getColumnIndex("_SubDept")));
        item.setMiscGP(cursor.getFloat(cursor.getColumnIndex("_MiscGP")));

        item.setExcl01(cursor.getFloat(cursor.getColumnIndex("_Excl01")));
        item.setIncl01(cursor.getFloat(cursor.getColumnIndex("_Incl01")));
        item.setPrice01(cursor.getFloat(cursor.getColumnIndex("_Price01")));

        item.setVATCode(cursor.getString(cursor.getColumnIndex("_vatcode")));
        item.setVATRate(cursor.getFloat(cursor.getColumnIndex("_vatrate")));
        item.setSaleGroup(cursor.getString(cursor.getColumnIndex("_SaleGroup")));

        item.setDIMENSIONS(cursor.getFloat(cursor.getColumnIndex("_DIMENSIONS")));
        item.setDRCR(cursor.getString(cursor.getColumnIndex("_DRCR")));
        item.setSQMBOX(cursor.getFloat(cursor.getColumnIndex("_SQMBOX")));
        item.setTILESIZE(cursor.getString(cursor.getColumnIndex("_TILESIZE")));
        item.setTILEGRADE(cursor.getString(cursor.getColumnIndex("_TILEGRADE")));
        item.setNOOFBOX(cursor.getInt(cursor.getColumnIndex("_NOOFBOX")));
        item.setCASES(cursor.getFloat(cursor.getColumnIndex("_CASES")));
        item.setPALETTES(cursor.getFloat(cursor.getColumnIndex("_PALETTES")));
        item.setWEIGHT(cursor.getFloat(cursor.getColumnIndex("_WEIGHT")));
        item.setLineWEIGHT(cursor.getFloat(cursor.getColumnIndex("_LINEWEIGHT")));

        // The split code comes back as an int. The lookups later write it into their where clauses
        // as a number literal.
        item.setSplitCode(cursor.getInt(cursor.getColumnIndex("_SplitCode")));
        item.setLoyaltyPnts(cursor.getInt(cursor.getColumnIndex("_LoyaltyPnts")));

        item.setSplitQty(cursor.getInt(cursor.getColumnIndex("_SplitQty")));
        item.setSplitUnits(cursor.getInt(cursor.getColumnIndex("_SplitUnits")));
        item.setSplitPriceExcl(cursor.getFloat(cursor.getColumnIndex("_SplitPriceExcl")));
        item.setSplitPriceIncl(cursor.getFloat(cursor.getColumnIndex("_SplitPriceIncl")));
        item.setPickQty(cursor.getFloat(cursor.getColumnIndex("_PickQty")));
        item.setPickBox(cursor.getInt(cursor.getColumnIndex("_PickBox")));
        item.setSerialTrack(cursor.getString(cursor.getColumnIndex("_SerialTrack")));
        item.setVariant(cursor.getString(cursor.getColumnIndex("_Variant")));
        item.setSerialCount(cursor.getInt(cursor.getColumnIndex("_SerialCount")));
        item.setOnHand(cursor.getFloat(cursor.getColumnIndex("_OnHand")));
        item.setNegativeQty(cursor.getString(cursor.getColumnIndex("_NegativeQty")));
        item.setFreeStockCode(cursor.getString(cursor.getColumnIndex("_FreeStockCode")));
        item.setFreeLinkCode(cursor.getString(cursor.getColumnIndex("_FreeLinkCode")));
        item.setFreeDescription01(cursor.getString(cursor.getColumnIndex("_FreeDescription01")));
        item.setFreeStockQty(cursor.getFloat(cursor.getColumnIndex("_FreeStockQty")));
        item.setFreePerQty(cursor.getFloat(cursor.getColumnIndex("_FreePerQty")));
        item.setBinLocation(cursor.getString(cursor.getColumnIndex("_BINLOCATION")));
        item.setRebAvgAmnt(cursor.getFloat(cursor.getColumnIndex("_RebAvgAmnt")));
        item.setDispatchBox(cursor.getInt(cursor.getColumnIndex("_DispatchBox")));
        item.setDispatchBranch(cursor.getString(cursor.getColumnIndex("_DispatchBranch")));
        item.setQTYBalance(cursor.getFloat(cursor.getColumnIndex("_QTYBalance")));
        item.setQTYRETURNED(cursor.getFloat(cursor.getColumnIndex("_QTYRETURNED")));
        item.setSUPERVISOR(cursor.getString(cursor.getColumnIndex("_SUPERVISOR")));
        item.setSupervisor2(cursor.getString(cursor.getColumnIndex("_Supervisor2")));
        item.setBaseType(cursor.getString(cursor.getColumnIndex("_BaseType")));
        item.setBaseRef(cursor.getString(cursor.getColumnIndex("_BaseRef")));
        item.setBasePriceCode(cursor.getString(cursor.getColumnIndex("_BasePriceCode")));
        item.setBasePrice(cursor.getFloat(cursor.getColumnIndex("_BasePrice")));
        item.setChangeSelling(cursor.getString(cursor.getColumnIndex("_CHANGEPRICE")));
        item.setDebDealExcl(cursor.getFloat(cursor.getColumnIndex("_DebDealExcl")));
        item.setDebDealIncl(cursor.getFloat(cursor.getColumnIndex("_DebDealIncl")));
        item.setAuthoriseCode(cursor.getString(cursor.getColumnIndex("_AuthoriseCode")));
        item.setCustomVATRate(cursor.getFloat(cursor.getColumnIndex("_CUSTOM_VATRATE")));
        item.setFreeNOOFBOX(Utils.getCursorINT(cursor, "_freeNOOFBOX"));
        item.setTileItem(Utils.getCursorString(cursor, "COLUMN_TileItem"));

        
        
        item.SuppCode= cursor.getString(cursor.getColumnIndex("COLUMN_SuppCode"));
        item.ORDERQTY= cursor.getFloat(cursor.getColumnIndex("COLUMN_ORDERQTY"));
        item.ORDERFREEQTY= cursor.getFloat(cursor.getColumnIndex("COLUMN_ORDERFREEQTY"));
        item.ORDERPRICE= cursor.getFloat(cursor.getColumnIndex("COLUMN_ORDERPRICE"));
        item.INVQTY= cursor.getFloat(cursor.getColumnIndex("COLUMN_INVQTY"));
        item.INVFREEQTY= cursor.getFloat(cursor.getColumnIndex("COLUMN_INVFREEQTY"));
        item.INVPRICE= cursor.getFloat(cursor.getColumnIndex("COLUMN_INVPRICE"));
        item.INVDISCOUNT= cursor.getFloat(cursor.getColumnIndex("COLUMN_INVDISCOUNT"));
        item.INVTAX= cursor.getFloat(cursor.getColumnIndex("COLUMN_INVTAX"));
        item.Invweight= cursor.getFloat(cursor.getColumnIndex("COLUMN_Invweight"));
        item.Invcases= cursor.getFloat(cursor.getColumnIndex("COLUMN_Invcases"));
        item.FOREIGNCCY= cursor.getString(cursor.getColumnIndex("COLUMN_FOREIGNCCY"));
        item.RATE= cursor.getFloat(cursor.getColumnIndex("COLUMN_RATE"));
        item.REBATECOST= cursor.getFloat(cursor.getColumnIndex("COLUMN_REBATECOST"));
        item.REBATENCOST= cursor.getFloat(cursor.getColumnIndex("COLUMN_REBATENCOST"));
        // These two totals go through the Utils string helper rather than getString directly.
        item.INPUTRTOTAL= Utils.getCursorString(cursor, "COLUMN_INPUTRTOTAL");
        item.INPUTITOTAL=Utils.getCursorString(cursor, "COLUMN_INPUTITOTAL");
        item.BASETYPE= cursor.getString(cursor.getColumnIndex("COLUMN_BASETYPE"));        
        item.BASEREF= cursor.getString(cursor.getColumnIndex("COLUMN_BASEREF"));        
        item.BASELINE= cursor.getString(cursor.getColumnIndex("COLUMN_BASELINE"));        
        item.LINKCODENETCOST= cursor.getFloat(cursor.getColumnIndex("COLUMN_LINKCODENETCOST"));
        item.Virtualcard= cursor.getString(cursor.getColumnIndex("COLUMN_Virtualcard"));  
        item.Doccharges= cursor.getFloat(cursor.getColumnIndex("COLUMN_Doccharges"));
        item.Docdiscounts= cursor.getFloat(cursor.getColumnIndex("COLUMN_Docdiscounts"));
        item.RECVNETUNIT= cursor.getFloat(cursor.getColumnIndex("COLUMN_RECVNETUNIT"));
        item.RECVNNET= cursor.getFloat(cursor.getColumnIndex("COLUMN_RECVNNET"));
        item.Doctallyexcl= cursor.getFloat(cursor.getColumnIndex("COLUMN_Doctallyexcl"));
        item.Doctallyincl= cursor.getFloat(cursor.getColumnIndex("COLUMN_Doctallyincl"));
        item.Linetallyexcl= cursor.getFloat(cursor.getColumnIndex("COLUMN_Linetallyexcl"));
        item.Tonnagerebcosted= cursor.getFloat(cursor.getColumnIndex("COLUMN_Tonnagerebcosted"));
        item.Tonnagerebnoncosted= cursor.getFloat(cursor.getColumnIndex("COLUMN_Tonnagerebnoncosted"));
        item.Returnline= cursor.getString(cursor.getColumnIndex("COLUMN_Returnline"));        
        item.Returnreason= cursor.getString(cursor.getColumnIndex("COLUMN_Returnreason"));        
        
        item.SizeItem= Utils.getCursorString(cursor,"COLUMN_SizeItem");        
        item.DispatchItem= Utils.getCursorString(cursor, "COLUMN_DispatchItem");        
        // The size code comes back as text, matching how every lookup binds it as a String
        // argument.
        item.SizeCode= Utils.getCursorString(cursor,"COLUMN_SizeCode");        
        item.DispatchID= Utils.getCursorINT(cursor,"COLUMN_DispatchID");        
        
        return item;
    }
    
    /**
     * Returns the first editable my_trolley row matching the given codes as a TrolleyItem. When
     * nothing matches, or when anything throws, the blank TrolleyItem created at the start is
     * returned. Callers can only tell "no match" apart by that item's field values.
     */
    public TrolleyItem getTrolleyItemEditable(String stockCode, String linkCode, String barcode, String sizeCode, int SplitCode, String promoCode){
        
        // Blank default that is returned unless a row is found and converted.
        TrolleyItem item = new TrolleyItem();
        String where ="";
                
        try {
            // open() runs when there is no handle, when it is closed, or when this thread holds
            // its lock.
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            Cursor cursor;
            // promoCode chooses the match. When it is empty, the row must match stock code, link
            // code, barcode, size code and split code exactly. Otherwise barcode and split code
            // are ignored, and rows whose _promoCode equals promoCode or is empty are accepted.
            // Both forms keep only rows whose _EDITABLE is 'Y' or empty. A null promoCode throws
            // here, and the blank item is returned.
            if(promoCode.isEmpty()) {
                where="_stockcode=? AND _linkcode=? AND _barcode=? AND COLUMN_SizeCode=? AND _SplitCode=" + SplitCode + " AND _EDITABLE IN ('Y','') ";
                // Arguments follow the ? marks in order: stock code, link code, barcode, size
                // code.
                cursor = database.query("my_trolley", allTrolley, where, new String[] { String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(barcode), String.valueOf(sizeCode) }, null, null, null);
            } else {
                where="_stockcode=? AND _linkcode=? AND COLUMN_SizeCode=? AND _EDITABLE IN ('Y','') AND _promoCode IN (?,'') ";
                // In the promo form, the order is stock code, link code, size code, then the promo
                // code itself.
                cursor = database.query("my_trolley", allTrolley, where, new String[] { String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(sizeCode), promoCode }, null, null, null);
            }

            // Only the first row is converted. With no ORDER BY, SQLite decides which of several
            // matches comes first.
            if(cursor != null) {
                // On an empty result, moveToFirst leaves isAfterLast true, so the blank item stays
                // as the result.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    item = cursorToTrolleyItem(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }            
        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        return item;
    }
    
    /**
     * Same lookup as getTrolleyItemEditable but without the _EDITABLE filter, so rows with any
     * flag can be returned. Gives the first match, or the blank TrolleyItem when nothing matches
     * or an exception is thrown.
     */
    public TrolleyItem getTrolleyItem(String stockCode, String linkCode, String barcode, String sizeCode, int SplitCode, String promoCode){
        
        // Blank default returned when no row is converted.
        TrolleyItem item = new TrolleyItem();
              
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            Cursor cursor;
            
            // Empty promoCode means an exact match on stock code, barcode, size code, split code
            // and link code. Otherwise barcode and split code are ignored, and rows whose promo
            // code equals promoCode or is empty are accepted.
            if(promoCode.isEmpty()) {
                // Arguments run stock code, barcode, size code, link code, which matches this
                // clause's ? order. That order differs from getTrolleyItemEditable's, so each
                // array must be kept in step with its own clause.
                cursor = database.query("my_trolley", allTrolley, "_stockcode=? AND _barcode=? AND COLUMN_SizeCode=? AND _SplitCode=" + SplitCode + " AND _linkcode=?  ", new String[] { String.valueOf(stockCode), String.valueOf(barcode), String.valueOf(sizeCode), String.valueOf(linkCode) }, null, null, null);
            } else {
                // The promo form binds stock code, link code, size code and promo code in that
                // order.
                cursor = database.query("my_trolley", allTrolley, "_stockcode=? AND _linkcode=? AND COLUMN_SizeCode=? AND _promoCode IN (?,'') ", new String[] { String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(sizeCode), promoCode }, null, null, null);
            }                           
            // Only the first matching row is read; with no ORDER BY, SQLite decides which row that
            // is.
            if(cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    item = cursorToTrolleyItem(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        return item;
    }
    
    // direction is the sort order ("ASC"/"DESC"); showPositive limits to lines with a positive total
    public List<TrolleyItem> getTrolleyItems(String direction, boolean showPositive){
        
        // Filled row by row below and returned even if reading stops part-way.
        List<TrolleyItem> cartList = new ArrayList<TrolleyItem>();
        
        try {
            // open() runs when there is no handle, when it is closed, or when this thread holds
            // its lock.
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            Cursor cursor;
            
            // With showPositive, only rows whose _LineTotal is above zero are listed. Zero,
            // negative and NULL totals are left out, since NULL > 0 is not true.
            if(showPositive) {
                // direction is inserted after both sort keys. "DESC" gives "_qty DESC,_recid
                // DESC", so the largest quantities come first and ties go to the highest _recid.
                // An empty string leaves SQLite's default ascending order.
                cursor = database.query("my_trolley", allTrolley, "_LineTotal>0 ", null, null, null, "_qty "+direction+",_recid "+direction+"");
            } else {
                cursor = database.query("my_trolley", allTrolley, null, null, null, null, "_qty "+direction+",_recid "+direction+"");
            }


            // An empty result leaves isAfterLast true straight after moveToFirst, so the list
            // stays empty. If a conversion throws part-way, the rows already added are still
            // returned by the catch path.
            if(cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TrolleyItem item = cursorToTrolleyItem(cursor);
                    cartList.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            
            
        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        
        return cartList;
    }
    
    /**
     * Returns the highest _LINE found in my_trolley, or 0 when the trolley is empty or the query
     * throws.
     */
    public int getTrolleyItems_LastLine(){
        
       // Stays 0 when the query throws or returns no cursor.
       int lastLine=0;
        
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            // MAX over an empty table still returns one row, holding NULL, which reads as 0.
            Cursor cursor = database.query("my_trolley", new String[] {"MAX(_LINE) AS 'TOT'"},null, null, null, null, null);
             
            if(cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    lastLine=Utils.getCursorINT(cursor, "TOT");
                    cursor.moveToNext();
                }
                cursor.close();
            }
            
            
        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        
        return lastLine;
    }
    
    /**
     * Removes every row from my_trolley_subs and leaves my_trolley as it is. Errors are caught,
     * and nothing is returned.
     */
    public void clearTrolleySub(){
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            // A null where clause deletes all rows; the count is not used.
            database.delete("my_trolley_subs", null, null);

                
        } catch(Exception err) { 
            err.fillInStackTrace();
        }  
    }
    
    /**
     * Deletes the sub rows whose _recid equals id and returns how many were removed. An id of zero
     * or below skips the delete and returns 0, and an exception also gives 0.
     */
    public int deleteTrolleySub(int id){
        // Stays 0 unless a delete actually runs and removes rows.
        int affected = 0;
        
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            // Guard against non-positive ids, so a default 0 id never reaches the delete.
            if(id>0) {
                 affected = database.delete("my_trolley_subs", "_recid="+id+" ", null);                    
            }
            
        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        return   affected;
    }
    
    /**
     * Counts sub rows matching stock code, link code, sub code and barcode. _PARENT is not part of
     * this key, so subs with those four values under different parents are treated as the same
     * entry. Codes follow checkTrolleyItem: "0" found, "1" not found, "2" no cursor, "E-0004" null
     * item, "E-0006" exception.
     */
    private SparseArray<String> checkTrolleyItemSub(SubTrolleyItem item){
        
        SparseArray<String> result = new SparseArray<String>();
        
        String where="";
             
        try {
            // A null item returns "E-0004" before any handle work.
            if(item==null) {
                result.put(0, "E-0004");
                result.put(1, "Invalid Trolley Item...");
                return result;
            }
            
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            where="_stockcode= ? AND _linkcode=? AND _Code=? AND _barcode=?  ";
            // Arguments follow the ? marks in order: stock code, link code, sub code, barcode.
            // String.valueOf turns a null field into the text "null".
            String[] args = new String[] { String.valueOf(item.StockCode), String.valueOf(item.LinkCode), String.valueOf(item.Code), String.valueOf(item.Barcode) };
            Cursor cursor = database.query("my_trolley_subs", allTrolleySub, where , args, null, null, null);
            
            if(cursor != null) {
                // Any positive count is "found"; duplicates are not told apart from a single row.
                if(cursor.getCount() > 0) {
                    result.put(0, "0");
                    result.put(1, "Item Found!!");
                } else {
                    result.put(0, "1");
                    result.put(1, "Item Not Found!!");
                }
                cursor.close();
            } else {
                result.put(0, "2");
                result.put(1, "Item/Table Not Found!!");
            }

        } catch(Exception err) { 
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());
        }
        
        return result;
    }
    
    
    /**
     * Upsert for sub rows. Lookup code "0" updates every row sharing the four-column key. Any
     * other code, including "2" and "E-0006", hands the item to createTrolleyItemSub. So a failed
     * lookup still leads to an insert attempt. Returns "0" with the updated count, "E-0001" when
     * nothing changed, "E-0002" for a null item, or the insert's result.
     */
    public SparseArray<String> updateTrolleyItemSub(SubTrolleyItem item){
        
        SparseArray<String> result = new SparseArray<String>();
        SparseArray<String> checkItem;
        
        try {
            // A null item gets "E-0002" and no database work.
            if(item==null) {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item Subs...");
            } else {
                if(database != null) {
                    if(!database.isOpen() || database.isDbLockedByCurrentThread()) {
                        open();
                    }
                } else {
                    open();
                }
                
                
                // The lookup also checks the handle again, so this method and the lookup each run
                // their own check.
                checkItem =  checkTrolleyItemSub(item);
                
                if(Utils.Number_Map_String(checkItem, 0).equalsIgnoreCase("0")) {
                    ContentValues cv = new ContentValues();
                    // _PARENT is rewritten as well, so an update can move the matching rows under
                    // a different parent without changing their key.
                    cv.put("_PARENT", item.PARENT);
                    cv.put("_Code", item.Code);
                    cv.put("_stockcode", item.StockCode);
                    cv.put("_linkcode", item.LinkCode);
                    cv.put("_barcode", item.Barcode);
                    cv.put("_Title", item.Title);
                    cv.put("_TEXT1", item.TEXT1);
                    cv.put("_TEXT2", item.TEXT2);
                    cv.put("_TEXT3", item.TEXT3);
                    cv.put("_TEXT4", item.TEXT4);
                    cv.put("_TEXT5", item.TEXT5);
                    cv.put("_NUM1",item.NUM1);
                    cv.put("_NUM2",item.NUM2);
                    cv.put("_NUM3",item.NUM3);
                    cv.put("_NUM4",item.NUM4);
                    cv.put("_NUM5",item.NUM5);
               
                    String[] args = new String[] { String.valueOf(item.StockCode), String.valueOf(item.LinkCode), String.valueOf(item.Code), String.valueOf(item.Barcode) };
                    // Same four-column key as the lookup, so all rows sharing it are updated and
                    // key 1 holds their count.
                    long updated = database.update("my_trolley_subs", cv, "_stockcode= ? AND _linkcode=? AND _Code=? AND _barcode=?  ", args);
                    
                    if(updated > 0) {                    
                        result.put(0, "0");
                        result.put(1, String.valueOf(updated));
                    } else {
                        result.put(0, "E-0001");
                        result.put(1, "Failed To Update 'my_trolley_subs',And I Don't Know Why.");
                    }
                } else {
                    // Any non-"0" lookup code leads here, and the insert's own result is returned.
                    return createTrolleyItemSub(item);
                }

            }
            
        } catch(Exception err) { 
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());            
        }
        
        return result;
    }
    
    /**
     * Inserts a sub row with no duplicate check, so a direct call can add a second row with the
     * same key. On success, key 1 holds the new row id as text; "E-0001" means insert returned -1,
     * "E-0002" a null item and "E-0006" an exception.
     */
    public SparseArray<String> createTrolleyItemSub(SubTrolleyItem item){
        
        SparseArray<String> result = new SparseArray<String>();
        
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            // Checked after the handle, so a null item still fetches a handle.
            if(item==null) {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item Subs...");
            } else {
                ContentValues cv = new ContentValues();
                // _recid and _LINE are not supplied here. The remaining sub columns are copied
                // from the item's public fields.
                cv.put("_PARENT", item.PARENT);
                cv.put("_Code", item.Code);
                cv.put("_stockcode", item.StockCode);
                cv.put("_linkcode", item.LinkCode);
                cv.put("_barcode", item.Barcode);
                cv.put("_Title", item.Title);              
                cv.put("_TEXT1", item.TEXT1);
                cv.put("_TEXT2", item.TEXT2);
                cv.put("_TEXT3", item.TEXT3);
                cv.put("_TEXT4", item.TEXT4);
                cv.put("_TEXT5", item.TEXT5);
                cv.put("_NUM1",item.NUM1);
                cv.put("_NUM2",item.NUM2);
                cv.put("_NUM3",item.NUM3);
                cv.put("_NUM4",item.NUM4);
                cv.put("_NUM5",item.NUM5);

                if(database == null) {
                   open();
                } else {
                   if(!database.isOpen())
                       open();
                }    

                // insert returns the new row id, or -1 when SQLite rejects the row. That is why
                // success is judged by the value below.
                long inserted = database.insert("my_trolley_subs", null, cv);
                
                if(inserted > 0) {
                    result.put(0, "0");
                    result.put(1, String.valueOf(inserted));
                } else {
                    result.put(0, "E-0001");
                    result.put(1, "Failed To Insert Into 'my_trolley_subs',And I Don't Know Why.");
                }
            }
            
            
        } catch(Exception err) { 
            err.fillInStackTrace();
            result.put(0, "E-0006");
            result.put(1, err.getMessage());            
        }
        
        return result;
    }
    
        
     /**
      * Reads the current sub row without moving the cursor. The row must come from a query using
      * allTrolleySub. _LINE is in that projection but is not copied to the item.
      */
     private SubTrolleyItem cursorToTrolleyItemSub(Cursor cursor){
        
        SubTrolleyItem item = new SubTrolleyItem();
        
        // recID is filled from _recid, which deleteTrolleySub expects as its id argument.
        item.recID=cursor.getInt(cursor.getColumnIndex("_recid"));
        item.PARENT=cursor.getInt(cursor.getColumnIndex("_PARENT"));
        
        item.NUM1=cursor.getFloat(cursor.getColumnIndex("_NUM1"));
        item.NUM2=cursor.getFloat(cursor.getColumnIndex("_NUM2"));
        item.NUM3=cursor.getFloat(cursor.getColumnIndex("_NUM3"));
        item.NUM4=cursor.getFloat(cursor.getColumnIndex("_NUM4"));
        item.NUM5=cursor.getFloat(cursor.getColumnIndex("_NUM5"));

        item.Code= cursor.getString(cursor.getColumnIndex("_Code"));
        item.Title= cursor.getString(cursor.getColumnIndex("_Title"));
        item.StockCode= cursor.getString(cursor.getColumnIndex("_stockcode"));
        item.LinkCode= cursor.getString(cursor.getColumnIndex("_linkcode"));
        item.Barcode= cursor.getString(cursor.getColumnIndex("_barcode"));
        item.TEXT1= cursor.getString(cursor.getColumnIndex("_TEXT1"));
        item.TEXT2= cursor.getString(cursor.getColumnIndex("_TEXT2"));
        item.TEXT3= cursor.getString(cursor.getColumnIndex("_TEXT3"));
        item.TEXT4= cursor.getString(cursor.getColumnIndex("_TEXT4"));
        item.TEXT5= cursor.getString(cursor.getColumnIndex("_TEXT5"));
        
        
        return item;
    }
    
    /**
     * Returns how many sub rows with this stock and link code have a non-NULL _Code, because COUNT
     * of a column skips NULL values. An exception gives 0.
     */
    public int getTrolleyItems_Sub_Counts(String StockCode, String LinkCode){
        
        // Stays 0 on error or when no cursor is returned.
        int count=0;
        
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            
            Cursor cursor = database.query("my_trolley_subs", new String[] {"COUNT(_Code) AS 'TOT'"},"_stockcode= ? AND _linkcode=?  ", new String[] { String.valueOf(StockCode), String.valueOf(LinkCode) }, null, null, null);
            
            if(cursor != null) {
                cursor.moveToFirst();
                // The aggregate gives exactly one row, so the loop body runs once and count takes
                // its value.
                while (!cursor.isAfterLast()) {
                    count = cursor.getInt(cursor.getColumnIndex("TOT"));
                    cursor.moveToNext();
                }
                cursor.close();
            }

            
        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        
        return count;
    }
    
    /**
     * Lists every sub row with the highest _recid first. Gives an empty list on error, or the rows
     * read before a failure.
     */
    public List<SubTrolleyItem> getTrolleyItemSub(){
        
        List<SubTrolleyItem> subCartList = new ArrayList<SubTrolleyItem>();
                
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            
            // No where clause: all parents and all stock codes are included.
            Cursor cursor = database.query("my_trolley_subs", allTrolleySub, null, null, null, null, "_recid DESC");


            if(cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SubTrolleyItem item = cursorToTrolleyItemSub(cursor);

                    subCartList.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        
        return subCartList;
    }
    
    /**
     * Lists the sub rows with the given stock and link code, highest _recid first, regardless of
     * _PARENT or sub code.
     */
    public List<SubTrolleyItem> getTrolleyItemSub(String StockCode, String LinkCode){
        
        List<SubTrolleyItem> subCartList = new ArrayList<SubTrolleyItem>();
                
        try {
            if(database == null) {
                open();
            } else {
                if(!database.isOpen() || database.isDbLockedByCurrentThread())
                    open();
            }
            
            
            // String.valueOf turns a null code into the text "null", so a null argument matches
            // only rows storing that text.
            Cursor cursor = database.query("my_trolley_subs", allTrolleySub, "_stockcode= ? AND _linkcode=?  ", new String[] { String.valueOf(StockCode), String.valueOf(LinkCode) }, null, null, "_recid DESC");


            if(cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SubTrolleyItem item = cursorToTrolleyItemSub(cursor);

                    subCartList.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch(Exception err) { 
            err.fillInStackTrace();
        }
        
        
        return subCartList;
    }
}
