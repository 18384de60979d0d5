/*
 * Holds one GRV line as public fields and gives it value equality on six key fields, so lines can
 * be found or grouped in hash-based collections; quantities, costs and LINENO play no part in it.
 */
package com.solrinix.genesis_core.model;

import java.util.Objects;

/**
 * One line of a GRV. Equal lines (same GRV, stock code and link code) share a key, so the
 * lines of one stock item group together in a map.
 */
public class STKGrvDetl {
    public String CO = "";
    public String BRANCH = "";
    public String TXTP = "";
    public String GRVNO = "";
    public String STOCKCODE = "";
    public String LINKCODE = "";
    public String BARCODE = "";
    public String DESCRIPTION1 = "";
    public String STOCKTYPE = "";
    public String TAXINDICATOR = "";
    public String SizeItem = "";
    public String SerialTrack = "";
    public String TileItem = "";
    public String ScaleItem = "";
    public String TILESIZE = "";
    public String VATCODE = "";
    public int LINENO = 0;
    public int OrderNo = 0;
    public int OrderLineNo = 0;
    public int OrderLineRecID = 0;
    public int QTYDECIMAL = 0;
    public int COSTDECIMAL = 0;
    public int SELLDECIMAL = 0;
    public float VATRATE = 0;
    public float UNITS = 0;
    public float SQMBOX = 0;
    public float COSTEXCL = 0;
    public float COSTINCL = 0;
    public float RECVQTY = 0;
    public float RECVFREEQTY = 0;
    public float ORDERQTY = 0;
    public float INVQTY = 0;

    /**
     * Lines match when CO, BRANCH, TXTP, GRVNO, STOCKCODE and LINKCODE all match, so LINENO 1 and
     * 2 for one item on one GRV are equal; these fields on this object must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof STKGrvDetl)) return false;
        STKGrvDetl d = (STKGrvDetl) o;
        return CO.equals(d.CO) && BRANCH.equals(d.BRANCH) && TXTP.equals(d.TXTP) && GRVNO.equals(d.GRVNO)
                && STOCKCODE.equals(d.STOCKCODE) && LINKCODE.equals(d.LINKCODE);
    }

    /**
     * Hashes exactly the fields equals compares; changing one while the line is a map key hides it
     * from later lookups.
     */
    @Override
    public int hashCode() {
        return Objects.hash(CO, BRANCH, TXTP, GRVNO, STOCKCODE, LINKCODE);
    }
}
