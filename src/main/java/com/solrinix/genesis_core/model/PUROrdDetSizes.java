package com.solrinix.genesis_core.model;

/**
 * The ordered quantity and cost of one size of a sized purchase order line.
 */
public class PUROrdDetSizes {
    public String CO = "";
    public String BRANCH = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String SizeCode = "";
    public int ORDERNO = 0;
    public int LINENO = 0;
    public float Quantity = 0;
    public float CostExcl = 0;
    public float CostIncl = 0;
}
