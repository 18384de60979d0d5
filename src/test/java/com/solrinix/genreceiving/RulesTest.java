package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genreceiving.control.SQLliteDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules receiving rests on: line totals by tax indicator, the trolley's key and line numbers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static TrolleyItem line(float price, float qty, float vatRate) {
        TrolleyItem t = new TrolleyItem();
        t.setStockCode("CEM50");
        t.setPrice(price);
        t.setQuantity(qty);
        t.setVATRate(vatRate);
        t.setCostDecimal(2);
        t.setSellDecimal(2);
        return t;
    }

    @Test
    public void lineTotalsFollowTheTaxIndicator() {
        TrolleyItem excl = line(100, 3, 15);
        excl.setCostExcl(60);
        Utils.CalculateLineTotal_LITE(excl, "E"); // the price is excl
        assertEquals(300f, excl.getLineTotalExcl(), 0.001);
        assertEquals(345f, excl.getLineTotalIncl(), 0.001);
        assertEquals(45f, excl.getLineVAT(), 0.001);
        assertEquals(120f, excl.getProfit(), 0.001); // 300 less a cost of 3 x 60

        TrolleyItem incl = line(115, 2, 15);
        Utils.CalculateLineTotal_LITE(incl, "I"); // anything else: the price is incl
        assertEquals(230f, incl.getLineTotalIncl(), 0.001);
        assertEquals(200f, incl.getLineTotalExcl(), 0.001);
        assertEquals(30f, incl.getLineVAT(), 0.001);

        TrolleyItem noVat = line(50, 2, 0);
        Utils.CalculateLineTotal_LITE(noVat, "E");
        assertEquals(100f, noVat.getLineTotalIncl(), 0.001);
        assertEquals(0f, noVat.getLineVAT(), 0.001);
    }

    @Test
    public void miscItemsTakeProfitFromTheirGp() {
        TrolleyItem misc = line(100, 1, 15);
        misc.setStockType("M");
        misc.setExcl(100);
        misc.setIncl(115);
        misc.setMiscGP(25);
        Utils.CalculateLineTotal_LITE(misc, "E");
        assertEquals(25f, misc.getProfit(), 0.001);
        assertEquals(75f, misc.getLineTotalCostExcl(), 0.001);
    }

    @Test
    public void trolleyUpdatesTheLineWithTheSameKeyAndNumbersNewLinesAfterTheLast() {
        SQLliteDB trolley = new SQLliteDB(RuntimeEnvironment.getApplication());
        TrolleyItem first = line(100, 1, 15);
        first.LINENO = 7;
        trolley.updateTrolleyItem(first, true, true);
        SubTrolleyItem serial = new SubTrolleyItem();
        serial.StockCode = "DRILL";
        serial.Code = "99";
        trolley.updateTrolleyItemSub(serial);
        assertEquals("the last line, not a serial code", 7, trolley.getTrolleyItems_LastLine());

        TrolleyItem stored = trolley.getTrolleyItemEditable("CEM50", "", "", "", 0, "");
        assertEquals(7, stored.LINENO);
        stored.setQuantity(5);
        trolley.updateTrolleyItem(stored, true, true);
        List<TrolleyItem> lines = trolley.getTrolleyItems("ASC", false);
        assertEquals(1, lines.size());
        assertEquals(5f, lines.get(0).getQuantity(), 0);

        TrolleyItem otherSize = line(100, 2, 15);
        otherSize.SizeCode = "9";
        otherSize.LINENO = trolley.getTrolleyItems_LastLine() + 1;
        trolley.updateTrolleyItem(otherSize, true, true);
        assertEquals(2, trolley.getTrolleyItems("ASC", false).size());
        assertEquals(8, trolley.getTrolleyItems_LastLine());
    }
}
