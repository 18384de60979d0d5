package com.solrinix.genesis_core.model;

import java.util.Objects;

/**
 * A size of a sized stock item with its cost. Equal sizes have the same stock code, link code,
 * size code, company and branch.
 */
public class STKMstSizes {
    public String CO = "";
    public String Branch = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String SizeCode = "";
    public String Description = "";
    public float CostExcl = 0;
    public float CostIncl = 0;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof STKMstSizes)) return false;
        STKMstSizes s = (STKMstSizes) o;
        return StockCode.equals(s.StockCode) && LinkCode.equals(s.LinkCode) && SizeCode.equals(s.SizeCode)
                && CO.equals(s.CO) && Branch.equals(s.Branch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(StockCode, LinkCode, SizeCode, CO, Branch);
    }

    @Override
    public String toString() {
        return SizeCode + " - " + Description;
    }
}
