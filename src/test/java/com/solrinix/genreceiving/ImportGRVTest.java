/*
 * Covers the receive and scan-sheet cards picking a GRV the server already holds. pick searches
 * the GRV list by invoice number and hands the row back to home, which imports it and opens
 * receiving. Each test first shapes server data with plain SQL, then checks the device trolley
 * through SQLliteDB, the stored GRV number and the server's GRVSTATUS. The refused and failed
 * cases check that nothing is opened or kept.
 */
package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genreceiving.control.SQLliteDB;
import com.solrinix.genreceiving.view.ReceiveActivity;
import com.solrinix.genreceiving.view.SelectGRVActivity;

import org.junit.Test;

import java.util.List;

/** Receiving a GRV the server holds, or building the trolley from its scan sheet. */
public class ImportGRVTest extends AppTestBase {

    /**
     * Fails the test when no line has the stock code. With several lines per code, such as one per
     * size, it returns the first, so callers filter beforehand as the BOOT check does.
     */
    private static TrolleyItem line(List<TrolleyItem> lines, String stockCode) {
        return lines.stream().filter(t -> t.getStockCode().equals(stockCode)).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    public void receiveImportsLinesSizesSerialsAndOrderLines() throws Exception {
        server.jdbc().createStatement().execute("UPDATE STKGRVDet SET RECVQTY=3 WHERE GRVNO='1' AND STOCKCODE='BOOT'"); // sizes 7: 1, 8: 2
        // The free quantity is set on size 8 only, to show it lands on that size's trolley line.
        server.jdbc().createStatement().execute("UPDATE STKGRVDSizes SET FreeQty=1 WHERE GRVNO=1 AND SizeCode='8'");
        signIn("ADMIN", "1234");
        MainActivity main = home();
        pick(main, R.id.btnReceive, "INV-1");
        waitFor(() -> startedLast(main).equals(ReceiveActivity.class.getName()));
        ReceiveActivity receive = follow(main, ReceiveActivity.class);
        waitFor(() -> ((RecyclerView) receive.findViewById(R.id.lstEvents)).getAdapter() != null);

        // A successful import leaves the server header at "S"; the refused and failed imports
        // below leave "C" and "O".
        assertEquals("S", serverValue("SELECT GRVSTATUS FROM STKGRVHead WHERE GRVno='1'"));
        assertEquals("1", new LOCAL_SESSION(main).GRV_NO);
        SQLliteDB trolley = new SQLliteDB(main);
        List<TrolleyItem> lines = trolley.getTrolleyItems("ASC", false);
        assertEquals(5, lines.size()); // CEM50, BOOT sizes 7 and 8, DRILL, TILE60
        assertEquals(4f, line(lines, "CEM50").getQuantity(), 0);
        assertEquals(10f, line(lines, "CEM50").ORDERQTY, 0);
        assertEquals(1001, line(lines, "CEM50").OrderNo);
        assertEquals(1, line(lines, "CEM50").OrderLineNo);
        lines.removeIf(t -> !t.SizeCode.equals("8"));
        assertEquals("each size keeps its own quantities", 2f, line(lines, "BOOT").getQuantity(), 0);
        assertEquals(1f, line(lines, "BOOT").getFreeQuantity(), 0);
        // DRILL's serial numbers become sub-items under its stock and link code.
        assertEquals(1, trolley.getTrolleyItemSub("DRILL", "DRILL").size());
        assertEquals("SN-0001", trolley.getTrolleyItemSub("DRILL", "DRILL").get(0).Code);
    }

    @Test
    public void authorisedGrvIsRefused() throws Exception {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        // Picking GRV 2 ends in a message naming when and by whom it was authorised. Nothing opens
        // after the list, no GRV number is kept and the server header keeps "C".
        pick(main, R.id.btnReceive, "INV-2");
        waitFor(() -> text(dialog(), R.id.message).contains("Authorized"));
        assertTrue(text(dialog(), R.id.message), text(dialog(), R.id.message).contains("Document Was Authorized On 2026-12-11 10:15 by ADMIN"));
        assertEquals(SelectGRVActivity.class.getName(), startedLast(main)); // no receiving opened
        assertEquals("", new LOCAL_SESSION(main).GRV_NO);
        assertEquals("C", serverValue("SELECT GRVSTATUS FROM STKGRVHead WHERE GRVno='2'"));
    }

    @Test
    public void importStopsWhenTheServerCannotGiveTheLines() throws Exception {
        // Dropping the serial table makes the server's line fetch fail, so the import has to stop
        // with an Error dialog and no stored GRV number.
        server.jdbc().createStatement().execute("DROP TABLE STKGrvSerial");
        signIn("ADMIN", "1234");
        MainActivity main = home();
        pick(main, R.id.btnReceive, "INV-1");
        waitFor(() -> dialog().isShowing() && text(dialog(), R.id.title).equals("Error"));
        assertEquals(SelectGRVActivity.class.getName(), startedLast(main)); // no receiving opened
        assertEquals("", new LOCAL_SESSION(main).GRV_NO);
        assertEquals("O", serverValue("SELECT GRVSTATUS FROM STKGRVHead WHERE GRVno='1'"));
    }

    @Test
    public void scanSheetBuildsTheTrolleyFromTheScans() throws Exception {
        server.jdbc().createStatement().execute("INSERT INTO STKGRVDScan (CO, Branch, TXTP, GRVNO, StockCode, LinkCode, Barcode, ScanQty)"
                + " VALUES ('GEN', 'HO', 'STKGRV', '3', 'CEM50', 'CEM50', '6001001', 2)"); // CEM50 scanned again
        signIn("ADMIN", "1234");
        MainActivity main = home();
        pick(main, R.id.btnScanSheet, "INV-3");
        waitFor(() -> startedLast(main).equals(ReceiveActivity.class.getName()));
        // The scan sheet card's process type is kept in the local session.
        assertEquals("SCAN_SHEET", new LOCAL_SESSION(main).PROCESS_TYPE);
        List<TrolleyItem> lines = new SQLliteDB(main).getTrolleyItems("ASC", false);
        assertEquals(2, lines.size());
        // The inserted scan of 2 is added to CEM50's existing line, bringing it to 5, rather than
        // adding a third line.
        assertEquals(5f, line(lines, "CEM50").getQuantity(), 0);
        assertEquals(2f, line(lines, "TILE60").getQuantity(), 0);
        assertEquals(575f, line(lines, "CEM50").getLineTotalIncl(), 0.001); // 5 x 100 excl + 15% VAT
    }
}
