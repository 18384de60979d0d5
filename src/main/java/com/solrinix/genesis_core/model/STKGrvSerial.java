package com.solrinix.genesis_core.model;

/**
 * A serial number captured on a GRV line.
 */
public class STKGrvSerial {
    public String CO = "";
    public String Branch = "";
    public String TXTP = "";
    public String GRVNO = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String SerialNo = "";
    public int LineNo = 0;
}
