package com.solrinix.genesis_core.model;

/**
 * One row of a GRV scan sheet: a stock item and the quantity scanned.
 */
public class STKGRVDScan {
    public String CO = "";
    public String Branch = "";
    public String TXTP = "";
    public String GRVNO = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String Barcode = "";
    public float ScanQty = 0;
}
