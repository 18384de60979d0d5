/*
 * Carries one purchase order header between screens as Serializable public fields; strings start
 * as "" and numbers as 0, so a header built field by field has no nulls.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * A purchase order header. Travels in an Intent.
 */
public class PURORDHeader implements Serializable {
    public String CO = "";
    public String Branch = "";
    public String ACCOUNT = "";
    public String NAME = "";
    public String REFERENCE = "";
    public String ORDERDATE = "";
    public String VATINDICATOR = "";
    public String STATUS = "";
    public int ORDERNO = 0;
    public int DETAILLINES = 0;
    public float TOTALEXCL = 0;
    public float TOTALINCL = 0;
}
