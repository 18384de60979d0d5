package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genreceiving.control.SQLliteDB;
import com.solrinix.genreceiving.view.ReceiveActivity;
import com.solrinix.genreceiving.view.TrolleyItemSubsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** Receiving lines by code, scanner and RFID; editing, serials, the header, saving and closing. */
public class ReceiveTest extends AppTestBase {
    private MainActivity main;
    private ReceiveActivity receive;
    private SQLliteDB trolley;

    @After
    public void clearTags() {
        System.clearProperty("usdk.rfid.tags");
    }

    /** Continues GRV grvNo from the Receive card, the driver already given when driver is set. */
    private void open(String grvNo, String processType, String driver) {
        signIn("ADMIN", "1234");
        LOCAL_SESSION.prefs(RuntimeEnvironment.getApplication()).edit().putString("GRV_NO", grvNo)
                .putString("PROCESS_TYPE", processType).putString("DRIVER", driver).commit();
        main = home();
        main.findViewById(R.id.btnReceive).performClick();
        click(dialog(), R.id.btnYes); // [Continue]
        receive = follow(main, ReceiveActivity.class);
        waitFor(() -> list().getAdapter() != null);
        trolley = new SQLliteDB(receive);
    }

    /** Imports the GRV found by the words from the home card, as a receiving or a scan sheet. */
    private void openPicked(int card, String words) {
        signIn("ADMIN", "1234");
        LOCAL_SESSION.prefs(RuntimeEnvironment.getApplication()).edit().putString("DRIVER", "Sam").commit();
        main = home();
        pick(main, card, words);
        waitFor(() -> startedLast(main).equals(ReceiveActivity.class.getName()));
        receive = follow(main, ReceiveActivity.class);
        waitFor(() -> list().getAdapter() != null);
        trolley = new SQLliteDB(receive);
    }

    private RecyclerView list() {
        return receive.findViewById(R.id.lstEvents);
    }

    private void enter(String code) {
        TextView edt = receive.findViewById(R.id.edtStockcode);
        edt.setText(code);
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Waits for the dialog whose title starts with the text. */
    private static Dialog dialogTitled(String title) {
        waitFor(() -> text(dialog(), R.id.title).startsWith(title));
        return dialog();
    }

    private void receiveQuantity(String code, String qty) {
        enter(code);
        Dialog qtyDialog = dialogTitled("CODE: " + code.toUpperCase(Locale.ROOT));
        ((TextView) qtyDialog.findViewById(R.id.txtQty)).setText(qty);
        click(qtyDialog, R.id.button);
        waitFor(() -> !qtyDialog.isShowing());
        waitFor(() -> true);
    }

    private List<TrolleyItem> lines(String stockCode) {
        List<TrolleyItem> all = trolley.getTrolleyItems("ASC", false);
        all.removeIf(t -> !t.getStockCode().equals(stockCode));
        return all;
    }

    private String shown(int id) {
        return text(receive.getWindow().getDecorView(), id);
    }

    @Test
    public void typedCodeUpdatesItsLineAndTheTotals() {
        open("1", "GRV", "Sam");
        assertEquals("400.00 EXCL", shown(R.id.txtTotalVal));
        receiveQuantity("cem50", "6"); // lower case: the server compares text without regard to case
        List<TrolleyItem> cement = lines("CEM50");
        assertEquals("the line is updated, not added", 1, cement.size());
        assertEquals(6f, cement.get(0).getQuantity(), 0);
        assertEquals(690f, cement.get(0).getLineTotalIncl(), 0.001);
        assertEquals("600.00 EXCL", shown(R.id.txtTotalVal));
        assertEquals("6", shown(R.id.txtTotal));
    }

    @Test
    public void lookupFindsOneManyOrNoneAndRefusesLinesOffTheGrv() {
        open("1", "GRV", "Sam");
        enter("NOPE");
        waitFor(() -> text(dialog(), R.id.message).equals("Sorry, Product[NOPE] Not Found!!"));

        enter("7777777"); // two paints share this barcode
        Dialog browser = dialogTitled("Stocks:");
        ListView results = browser.findViewById(R.id.lstResults);
        assertEquals(2, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).findViewById(R.id.btnSelect).performClick();
        waitFor(() -> text(dialog(), R.id.message).equals("Stock Item is Not On The GRV/Purchase Order!!"));

        LOCAL_SESSION.prefs(receive).edit().putBoolean("VALIDATE_LINES", false).commit();
        main.findViewById(R.id.btnReceive).performClick();
        click(dialog(), R.id.btnYes); // continue with lines not validated
        receive = follow(main, ReceiveActivity.class);
        waitFor(() -> list().getAdapter() != null);
        enter("7777777");
        ListView again = dialogTitled("Stocks:").findViewById(R.id.lstResults);
        again.getAdapter().getView(1, null, again).findViewById(R.id.btnSelect).performClick();
        dialogTitled("CODE: PAINTW");
    }

    @Test
    public void sizedItemTakesTheChosenSizeAndItsCostAndTilesShowAnEstimate() {
        open("1", "GRV", "Sam");
        enter("BOOT");
        Dialog qtyDialog = dialogTitled("CODE: BOOT");
        Spinner sizes = qtyDialog.findViewById(R.id.spSizes);
        assertEquals(3, sizes.getAdapter().getCount());
        sizes.setSelection(2); // size 9 costs 210 excl
        ((TextView) qtyDialog.findViewById(R.id.txtQty)).setText("2");
        ((TextView) qtyDialog.findViewById(R.id.txtQtyFree)).setText("1");
        click(qtyDialog, R.id.button);
        waitFor(() -> lines("BOOT").stream().anyMatch(t -> t.SizeCode.equals("9")));
        TrolleyItem size9 = lines("BOOT").stream().filter(t -> t.SizeCode.equals("9")).findFirst().get();
        assertEquals(210f, size9.getPrice(), 0);
        assertEquals(1f, size9.getFreeQuantity(), 0);
        assertEquals(420f, size9.getLineTotalExcl(), 0.001);

        enter("TILE60");
        assertTrue(text(dialogTitled("CODE: TILE60"), R.id.message).contains("Est. Tiles Per Box: 4"));
    }

    @Test
    public void scannerAndRfidFeedTheQuantityDialog() {
        open("1", "GRV", "Sam");
        receive.sendBroadcast(new Intent(MyAppActivity.SCAN_ACTION).putExtra(MyAppActivity.SCAN_DATA, "6001001"));
        Dialog qtyDialog = dialogTitled("CODE: CEM50");
        TextView qty = qtyDialog.findViewById(R.id.txtQty);

        System.setProperty("usdk.rfid.tags", "4131,4132,4133,4131"); // A1, A2, A3 and A1 again
        click(qtyDialog, R.id.btnScanRfidQty);
        waitFor(() -> qty.getText().toString().equals("3"));

        System.clearProperty("usdk.rfid.tags");
        ShadowSystemProperties.override("persist-persist.sys.scan.key", "520,521"); // trigger in RFID mode
        receive.onKeyDown(523, new KeyEvent(KeyEvent.ACTION_DOWN, 523));
        assertEquals("Scanning...", text(qtyDialog, R.id.btnScanRfidQty));
        waitFor(() -> text(qtyDialog, R.id.btnScanRfidQty).equals("Scan RFID"));
        assertEquals("No RFID Tags Detected", ShadowToast.getTextOfLatestToast());
        assertEquals("no tags leave the quantity", "3", qty.getText().toString());
    }

    @Test
    public void editChangesALineButNotVouchersOrTypeH() {
        open("3", "GRV", "Sam");
        TrolleyItem voucher = new TrolleyItem(), typeH = new TrolleyItem();
        voucher.setStockCode("VOUCHER");
        voucher.setPin("1234-5678");
        voucher.setQuantity(9);
        typeH.setStockCode("HIRE");
        typeH.setStockType("H");
        typeH.setQuantity(8);
        trolley.updateTrolleyItem(voucher, true, true);
        trolley.updateTrolleyItem(typeH, true, true);
        receiveQuantity("CEM50", "1"); // refreshes the list, by quantity descending
        row(list(), 0).findViewById(R.id.btnEdit).performClick();
        waitFor(() -> text(dialog(), R.id.message).equals("You can not edit Voucher!!"));
        row(list(), 1).findViewById(R.id.btnEdit).performClick();
        waitFor(() -> text(dialog(), R.id.message).equals("Item Cannot be Edited!!"));

        row(list(), 2).findViewById(R.id.btnEdit).performClick(); // CEM50, quantity 1
        Dialog qtyDialog = dialogTitled("CODE: CEM50");
        ((TextView) qtyDialog.findViewById(R.id.txtQty)).setText("5");
        click(qtyDialog, R.id.button);
        waitFor(() -> lines("CEM50").get(0).getQuantity() == 5f);
        assertEquals(1, lines("CEM50").size());
    }

    @Test
    public void serialsAreCapturedUpToTheQuantityAndDeleted() {
        open("1", "GRV", "Sam");
        receiveQuantity("DRILL", "2");
        TrolleyItemSubsActivity serials = follow(receive, TrolleyItemSubsActivity.class);
        TextView edt = serials.findViewById(R.id.edtStockcode);
        for (String serial : new String[]{"SN-A", "SN-B", "SN-C"}) {
            edt.setText(serial);
            edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        assertTrue(text(dialog(), R.id.message).startsWith("Maximum Number Of Serial numbers Reached."));
        serials.sendBroadcast(new Intent(MyAppActivity.SCAN_ACTION).putExtra(MyAppActivity.SCAN_DATA, "SN-D"));
        waitFor(() -> true);
        List<SubTrolleyItem> stored = trolley.getTrolleyItemSub("DRILL", "DRILL");
        assertEquals("scans stop at the quantity too", 2, stored.size());

        RecyclerView list = serials.findViewById(R.id.lstEvents);
        serials.openContextMenu(list); // the list's menu: a RecyclerView gives no menu info
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(0);
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(1, trolley.getTrolleyItemSub("DRILL", "DRILL").size());
        assertEquals("SN-A", trolley.getTrolleyItemSub("DRILL", "DRILL").get(0).Code);
    }

    @Test
    public void headerDialogSetsDriverTruckAndValidationAndReloads() {
        open("1", "GRV", "");
        Dialog header = dialogTitled("GenReceiving");
        ((TextView) header.findViewById(R.id.txtDriver)).setText("Jim");
        ((TextView) header.findViewById(R.id.txtTruck)).setText("T 1");
        ((Switch) header.findViewById(R.id.swtValidateGRVLines)).setChecked(false);
        click(header, R.id.buttonOk);
        LOCAL_SESSION session = new LOCAL_SESSION(receive);
        assertEquals("Jim", session.DRIVER);
        assertEquals("T 1", session.TRUCK);
        assertTrue(!session.VALIDATE_LINES);

        trolley.clearTrolley();
        click(header, R.id.buttonReload);
        waitFor(() -> trolley.getTrolleyItems("ASC", false).size() == 5);
        assertEquals(2, lines("BOOT").size()); // one line per size
    }

    @Test
    public void saveSendsTheReceivingAndClearsTheTrolley() throws Exception {
        open("1", "GRV", "Sam");
        receive.findViewById(R.id.btnDone).performClick();
        click(dialog(), R.id.btnClose); // the question closed without an answer
        waitFor(() -> true);
        assertTrue(receive.findViewById(R.id.btnDone).isShown() && receive.findViewById(R.id.btnDone).isEnabled());
        assertTrue(list().isEnabled());
        receiveQuantity("CEM50", "0");
        receiveQuantity("TILE60", "2");
        receive.findViewById(R.id.btnDone).performClick();
        click(dialog(), R.id.btnYes); // ignore zero lines
        waitFor(receive::isFinishing);
        returnResult(main, receive);
        assertEquals("GRV[1] Done!!", text(dialog(), R.id.message));
        assertEquals(4.0, ((Number) serverValue("SELECT RECVQTY FROM STKGRVDet WHERE GRVNO='1' AND STOCKCODE='CEM50'")).doubleValue(), 0);
        assertEquals(2.0, ((Number) serverValue("SELECT RECVQTY FROM STKGRVDet WHERE GRVNO='1' AND STOCKCODE='TILE60'")).doubleValue(), 0);
        assertEquals("R", serverValue("SELECT GRVSTATUS FROM STKGRVHead WHERE GRVno='1'"));
        assertTrue(trolley.getTrolleyItems("ASC", false).isEmpty());
        assertEquals("", new LOCAL_SESSION(main).GRV_NO);
    }

    @Test
    public void saveWithZeroLinesWritesThemAndScanSheetsGoToTheScanSheet() throws Exception {
        openPicked(R.id.btnScanSheet, "INV-3"); // scans: CEM50 3, TILE60 2
        receiveQuantity("CEM50", "0");
        receiveQuantity("PAINTW", "1"); // scan sheets take stock off the GRV
        receive.findViewById(R.id.btnDone).performClick();
        click(dialog(), R.id.btnNo); // keep zero lines
        waitFor(receive::isFinishing);
        assertEquals(0.0, ((Number) serverValue("SELECT ScanQty FROM STKGRVDScan WHERE GRVNO='3' AND StockCode='CEM50'")).doubleValue(), 0);
        assertEquals(2.0, ((Number) serverValue("SELECT ScanQty FROM STKGRVDScan WHERE GRVNO='3' AND StockCode='TILE60'")).doubleValue(), 0);
        assertEquals(1.0, ((Number) serverValue("SELECT ScanQty FROM STKGRVDScan WHERE GRVNO='3' AND StockCode='PAINTW'")).doubleValue(), 0);
        assertEquals("T", serverValue("SELECT GRVSTATUS FROM STKGRVHead WHERE GRVno='3'"));
    }

    @Test
    public void saveRefusesSerialLinesWithoutTheirSerials() throws Exception {
        open("1", "GRV", "Sam");
        receiveQuantity("DRILL", "2");
        SubTrolleyItem serial = new SubTrolleyItem();
        serial.StockCode = "DRILL";
        serial.LinkCode = "DRILL";
        serial.Code = "SN-X";
        trolley.updateTrolleyItemSub(serial);
        receive.findViewById(R.id.btnDone).performClick();
        click(dialog(), R.id.btnYes);
        waitFor(() -> text(dialog(), R.id.message).contains("Quantity and Serials Do Not Match!"));
        assertTrue(!receive.isFinishing());
        assertEquals("S", serverValue("SELECT GRVSTATUS FROM STKGRVHead WHERE GRVno='1'"));
        assertEquals(0.0, ((Number) serverValue("SELECT RECVQTY FROM STKGRVDet WHERE GRVNO='1' AND STOCKCODE='DRILL'")).doubleValue(), 0);

        serial.Code = "SN-Y";
        trolley.updateTrolleyItemSub(serial);
        receive.findViewById(R.id.btnDone).performClick();
        click(dialog(), R.id.btnYes);
        waitFor(receive::isFinishing);
        assertEquals(2.0, ((Number) serverValue("SELECT RECVQTY FROM STKGRVDet WHERE GRVNO='1' AND STOCKCODE='DRILL'")).doubleValue(), 0);
        assertEquals(2L, serverValue("SELECT COUNT(*) FROM STKGrvSerial WHERE GRVNO='1' AND StockCode='DRILL'"));
    }

    @Test
    public void closeVoidsDoesNothingOrCloses() {
        open("1", "GRV", "Sam");
        receive.onBackPressed(); // the back key offers the same choice
        click(dialog(), R.id.btn2); // Do Nothing
        assertTrue(!receive.isFinishing());
        receive.findViewById(R.id.btnBack).performClick();
        click(dialog(), R.id.btn3); // Close
        assertTrue(receive.isFinishing());
        assertEquals("1", new LOCAL_SESSION(receive).GRV_NO);

        main.findViewById(R.id.btnReceive).performClick();
        click(dialog(), R.id.btnYes);
        ReceiveActivity again = follow(main, ReceiveActivity.class);
        again.findViewById(R.id.btnBack).performClick();
        click(dialog(), R.id.btn1); // Void
        assertTrue(again.isFinishing());
        assertEquals("", new LOCAL_SESSION(again).GRV_NO);
        assertTrue(new LOCAL_SESSION(again).VALIDATE_LINES);
    }
}
