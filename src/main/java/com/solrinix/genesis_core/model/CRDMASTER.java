/*
 * Holds one creditor account as public String fields, each starting as "" so a fresh record has no
 * nulls; being Serializable, a whole instance can go into an Intent extra and be read back on
 * another screen.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * A creditor (supplier) account. Travels in an Intent.
 */
public class CRDMASTER implements Serializable {
    public String CO = "";
    public String Branch = "";
    public String ACCOUNT = "";
    public String NAME = "";
    public String VATINDICATOR = "";
    public String BUSADDRESS1 = "";
    public String BUSADDRESS2 = "";
    public String BUSADDRESS3 = "";
    public String BUSADDRESS4 = "";
    public String BUSPOSTCODE = "";
    public String CONTACT = "";
    public String EMAIL = "";
    public String CELLPHONE = "";
    public String TELEPHONE = "";
    public String TELEPHONE2 = "";
}
