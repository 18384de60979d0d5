package com.solrinix.genesis_core.model;

/**
 * The received quantity and cost of one size of a sized GRV line.
 */
public class STKGRVDSizes {
    public String CO = "";
    public String Branch = "";
    public String TXTP = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String SizeCode = "";
    public int GRVNO = 0;
    public int LineNo = 0;
    public float Quantity = 0;
    public float FreeQty = 0;
    public float CostExcl = 0;
    public float CostIncl = 0;
}
