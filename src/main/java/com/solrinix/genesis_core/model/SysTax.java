package com.solrinix.genesis_core.model;

/**
 * A tax code and its rate in percent.
 */
public class SysTax {
    public String TaxCode = "";
    public String Description = "";
    public float taxRate = 0;
}
