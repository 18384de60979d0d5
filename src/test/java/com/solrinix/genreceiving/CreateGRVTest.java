/*
 * Drives GRV creation end to end against the in-process ErpServer. Each test signs in, opens home,
 * follows each started screen with follow and returnResult, and checks screen text alongside rows
 * read back through serverValue. Creditor and order picks go through the shared list screen, with
 * the search made after its first load. The resulting NewGRVActivity is treated as ready once its
 * warehouse spinner has an adapter.
 */
package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genreceiving.view.NewGRVActivity;
import com.solrinix.genreceiving.view.ReceiveActivity;
import com.solrinix.genreceiving.view.SelectCreditorActivity;
import com.solrinix.genreceiving.view.SelectOrderActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Creating a GRV from a purchase order or for a creditor; the new GRV form's rules. */
public class CreateGRVTest extends AppTestBase {

    /**
     * Waiting for the first adapter matters: the empty-query load runs in the background, and if
     * it finished after the typed search, ShowRecords would replace the filtered list with it.
     */
    private static void search(android.app.Activity screen, String words) {
        waitFor(() -> list(screen).getAdapter() != null); // the first load, before searching
        TextView edtWords = screen.findViewById(R.id.edtWords);
        edtWords.setText(words);
        // A single ACTION_DOWN Enter is what the list screen's key listener acts on.
        edtWords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.lstEvents);
    }

    /** Picks the creditor found by the words and returns the new GRV form opened for it. */
    private ActivityController<NewGRVActivity> formForCreditor(MainActivity main, String words) {
        main.findViewById(R.id.btnCreateNew).performClick();
        click(dialog(), R.id.btnManual);
        SelectCreditorActivity creditors = follow(main, SelectCreditorActivity.class);
        search(creditors, words);
        // A count of one shows the filtered result has replaced the unfiltered first load before
        // row 0 is tapped.
        waitFor(() -> list(creditors).getAdapter() != null && list(creditors).getAdapter().getItemCount() == 1);
        row(list(creditors), 0).performClick();
        returnResult(main, creditors);
        // The controller is returned rather than the activity, so a caller can drive the form's
        // lifecycle.
        ActivityController<NewGRVActivity> form = followController(main, NewGRVActivity.class);
        waitFor(() -> ((Spinner) form.get().findViewById(R.id.spWH)).getAdapter() != null);
        return form;
    }

    @Test
    public void createFromOrderNumbersTheGrvAndOpensReceiving() throws Exception {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        main.findViewById(R.id.btnCreateNew).performClick();
        click(dialog(), R.id.btnFromOrder);
        SelectOrderActivity orders = follow(main, SelectOrderActivity.class);
        search(orders, "1001");
        waitFor(() -> list(orders).getAdapter() != null && list(orders).getAdapter().getItemCount() == 1);
        row(list(orders), 0).performClick();
        returnResult(main, orders);

        NewGRVActivity form = follow(main, NewGRVActivity.class);
        waitFor(() -> ((Spinner) form.findViewById(R.id.spWH)).getAdapter() != null);
        ((TextView) form.findViewById(R.id.edtDocNo)).setText("INV-77");
        ((TextView) form.findViewById(R.id.edtDocDriver)).setText("Joe");
        // Done saves the header and finishes the form; its result on home opens receiving.
        form.findViewById(R.id.btnDone).performClick();
        waitFor(form::isFinishing);
        returnResult(main, form);

        ReceiveActivity receive = follow(main, ReceiveActivity.class);
        waitFor(() -> list(receive).getAdapter() != null && list(receive).getAdapter().getItemCount() > 0);
        // The server gives out number 4, following the three headers it holds beforehand (the
        // count checked in the invoice-number test).
        assertEquals("4", new LOCAL_SESSION(main).GRV_NO);
        assertEquals("GRV: 4", text(receive.getWindow().getDecorView(), R.id.txtHeader));
        // ORDERNO reads back as an Integer, so the expected value is the int 1001; a string would
        // not be equal.
        assertEquals(1001, serverValue("SELECT ORDERNO FROM STKGRVHead WHERE GRVno='4'"));
        // COUNT(*) reads back as a Long, hence 4L.
        assertEquals(4L, serverValue("SELECT COUNT(*) FROM STKGRVDet WHERE GRVNO='4'"));
        assertEquals(5, list(receive).getAdapter().getItemCount());
    }

    @Test
    public void createForCreditorSavesAGrvWithoutOrder() throws Exception {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        ActivityController<NewGRVActivity> screen = formForCreditor(main, "tile world"); // any case, as on the ERP server
        NewGRVActivity form = screen.get();
        ((TextView) form.findViewById(R.id.edtDocNo)).setText("INV-88");
        screen.pause().stop().restart().resume(); // away briefly: the typed number stays
        // Lets work posted to the main looper run after the lifecycle steps, before the field is
        // read.
        waitFor(() -> true);
        assertEquals("INV-88", text(form.getWindow().getDecorView(), R.id.edtDocNo));
        form.findViewById(R.id.btnDone).performClick();
        waitFor(form::isFinishing);
        returnResult(main, form);
        follow(main, ReceiveActivity.class);
        // The new header (number 4) is saved for CR003, the creditor the search found, with the
        // typed document number.
        assertEquals("CR003", serverValue("SELECT Account FROM STKGRVHead WHERE GRVno='4'"));
        assertEquals("INV-88", serverValue("SELECT DocNo FROM STKGRVHead WHERE GRVno='4'"));
        // A GRV made for a creditor stores order number 0.
        assertEquals(0, serverValue("SELECT ORDERNO FROM STKGRVHead WHERE GRVno='4'"));
        // No warehouse is chosen in this test, so "01" is what the form saves without a choice.
        assertEquals("01", serverValue("SELECT WH FROM STKGRVHead WHERE GRVno='4'"));
    }

    @Test
    public void newGrvWorksOutTotalsAndNeedsAnInvoiceNumber() throws Exception {
        signIn("ADMIN", "1234");
        NewGRVActivity form = formForCreditor(home(), "CR001").get();
        TextView excl = form.findViewById(R.id.edtDocExcl), incl = form.findViewById(R.id.edtDocIncl), tax = form.findViewById(R.id.edtDocTax);
        // Recalculation is triggered by the editor action, not the text change: 100 excl at 15%
        // gives 115.0 incl and 15.0 tax.
        excl.setText("100");
        excl.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("115.0", incl.getText().toString());
        assertEquals("15.0", tax.getText().toString());
        // Working backward: 230 incl / 1.15 = 200.0 excl, and 230 - 200 = 30.0 tax.
        incl.setText("230");
        incl.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("200.0", excl.getText().toString());
        assertEquals("30.0", tax.getText().toString());

        // Without a document number, Done shows the message, keeps the form open and saves
        // nothing, so the header count stays at three.
        form.findViewById(R.id.btnDone).performClick();
        waitFor(() -> true);
        assertEquals("Please Enter Invoice Number", text(dialog(), R.id.message));
        assertTrue(!form.isFinishing());
        assertEquals(3L, serverValue("SELECT COUNT(*) FROM STKGRVHead"));
    }

    @Test
    public void orderListIsPaged() {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        main.findViewById(R.id.btnCreateNew).performClick();
        click(dialog(), R.id.btnFromOrder);
        SelectOrderActivity orders = follow(main, SelectOrderActivity.class);
        waitFor(() -> list(orders).getAdapter() != null);
        assertEquals(12, list(orders).getAdapter().getItemCount());
        assertEquals("1/2", text(orders.getWindow().getDecorView(), R.id.txtFooter));
        android.widget.LinearLayout pager = orders.findViewById(R.id.pagePager);
        assertEquals(3, pager.getChildCount()); // this page, page 2, last
        pager.getChildAt(1).performClick();
        waitFor(() -> list(orders).getAdapter().getItemCount() == 2);
        assertEquals("2/2", text(orders.getWindow().getDecorView(), R.id.txtFooter));
    }
}
