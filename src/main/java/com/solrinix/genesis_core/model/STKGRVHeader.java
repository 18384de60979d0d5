/*
 * Holds one GRV header as Serializable public fields, so a screen can pass the whole header to the
 * next through an Intent; every String starts as "" and every number as 0. Dates, times and GRVno
 * are Strings, while ORDERNO is an int like PURORDHeader.ORDERNO.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * A Goods Received Voucher header, as the ERP server and the local database hold it.
 * Travels in an Intent.
 */
public class STKGRVHeader implements Serializable {
    public String CO = "";
    public String Branch = "";
    public String TXTP = "";
    public String GRVno = "";
    public String GRVDATE = "";
    public String Account = "";
    public String NAME = "";
    public String DOCTYPE = "";
    public String TAXINDICATOR = "";
    public String WH = "";
    public String DocNo = "";
    public String DOCDate = "";
    public String DOCREFERENCE = "";
    public String DRIVER = "";
    public String TRUCKREGNO = "";
    public String FreeStockGRV = "";
    public String GRVSTATUS = "";
    public String AUTHDATE = "";
    public String AUTHTIME = "";
    public String AUTHUSER = "";
    public String Status = "";
    public int ORDERNO = 0;
    public int DETAILLINES = 0;
    public float DOCTOTALEXCL = 0;
    public float DOCTOTALINCL = 0;
    public float DOCTAX = 0;
}
