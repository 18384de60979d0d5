package com.solrinix.genesis_core.model;

/**
 * A sub line of a trolley line, such as one serial number. Every column of my_trolley_subs
 * but two is NOT NULL, so nothing here defaults to null.
 */
public class SubTrolleyItem {
    public int recID = 0;
    public int PARENT = 0;
    public String Code = "";
    public String Title = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String Barcode = "";
    public String TEXT1 = "";
    public String TEXT2 = "";
    public String TEXT3 = "";
    public String TEXT4 = "";
    public String TEXT5 = "";
    public float NUM1 = 0;
    public float NUM2 = 0;
    public float NUM3 = 0;
    public float NUM4 = 0;
    public float NUM5 = 0;
}
