/*
 * Holds one stock master record as public fields with "" and 0 defaults; it has no equals or
 * hashCode, so two copies of the same item are equal only when they are the same object.
 */
package com.solrinix.genesis_core.model;

/**
 * A stock item as the server's stock master holds it.
 */
public class StkMaster {
    public String CO = "";
    public String Branch = "";
    public String WH = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String Barcode = "";
    public String Description1 = "";
    public String StockType = "";
    public String SizeItem = "";
    public String SerialTrack = "";
    public String TileItem = "";
    public String ScaleItem = "";
    public String TILESIZE = "";
    public String VATCode = "";
    public int QtyDecimal = 0;
    public int CostDecimal = 0;
    public int SellDecimal = 0;
    public float VATRate = 0;
    public float Units = 0;
    public float SQMBOX = 0;
    public float CostExcl = 0;
    public float CostIncl = 0;
    public float OnHand = 0;
}
