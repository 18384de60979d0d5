/*
 * Holds one purchase order line as public fields with "" and 0 defaults; unlike the header it is
 * not Serializable, so it cannot go into an Intent extra as it stands.
 */
package com.solrinix.genesis_core.model;

/**
 * One line of a purchase order; ServerRecID is its record id on the server.
 */
public class PUROrdDet {
    public String CO = "";
    public String BRANCH = "";
    public String STOCKCODE = "";
    public String LINKCODE = "";
    public String BARCODE = "";
    public String DESCRIPTION1 = "";
    public String STOCKTYPE = "";
    public String SizeItem = "";
    public String SerialTrack = "";
    public String TileItem = "";
    public String TILESIZE = "";
    public String VATCODE = "";
    public int ServerRecID = 0;
    public int ORDERNO = 0;
    public int LINENO = 0;
    public int QTYDECIMAL = 0;
    public int COSTDECIMAL = 0;
    public int SELLDECIMAL = 0;
    /**
     * Rates, quantities and costs are float, which keeps about seven significant digits, so
     * 1234567.89f is stored as 1234567.875.
     */
    public float VATRATE = 0;
    public float UNITS = 0;
    public float SQMBOX = 0;
    public float QUANTITY = 0;
    public float COSTEXCL = 0;
    public float COSTINCL = 0;
}
