/*
 * Holds a warehouse code and name; equality and hashing use only the code.
 */
package com.solrinix.genesis_core.model;

/**
 * A warehouse. Warehouses are equal when their codes are.
 */
public class SYSWH {
    public String WH = "";
    public String WHNAME = "";

    public SYSWH() {
    }

    public SYSWH(String wh, String name) {
        WH = wh;
        WHNAME = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SYSWH && WH.equals(((SYSWH) o).WH);
    }

    @Override
    public int hashCode() {
        return WH.hashCode();
    }

    /**
     * For WH "01" and WHNAME "Main" this gives "01 - Main"; an unset name gives "01 - ".
     */
    @Override
    public String toString() {
        return WH + " - " + WHNAME;
    }
}
