package com.solrinix.genreceiving.control;

import com.solrinix.genesis_core.model.STKGRVDSizes;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of this app that the core library does not hold.
 */
public final class LocalUtils {

    private LocalUtils() {
    }

    /** The sizes of one stock item: those with this stock code and link code, in list order. */
    public static List<STKGRVDSizes> findStockSize(List<STKGRVDSizes> sizes, String stockCode, String linkCode) {
        List<STKGRVDSizes> found = new ArrayList<>();
        for (STKGRVDSizes size : sizes) {
            if (size.StockCode.equals(stockCode) && size.LinkCode.equals(linkCode)) {
                found.add(size);
            }
        }
        return found;
    }
}
