/*
 * Covers what the signed-in home screen offers beyond creating a GRV. Each test signs in against
 * the in-process ErpServer, builds MainActivity with home(), and follows the screens it starts.
 * Settings move the app to a second server. The power button and back key offer close or logout.
 * NetworkCheckService reports reachability to the cloud icon. Each card checks for an unfinished
 * GRV in the local session and trolley. The GRVs card lists GRVs stored on the device and fetches
 * their lines from the server.
 */
package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genreceiving.control.SQLliteDB;
import com.solrinix.genreceiving.view.GRVDetailsActivity;
import com.solrinix.genreceiving.view.LastReceivingsActivity;
import com.solrinix.genreceiving.view.ReceiveActivity;
import com.solrinix.genreceiving.view.SelectGRVActivity;
import com.solrinix.genreceiving.view.SelectOrderActivity;
import com.solrinix.stubs.server.ErpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Settings, the power button, the server icon, a GRV in progress, the GRVs card. */
public class HomeTest extends AppTestBase {

    @Test
    public void settingsPointTheAppAtAnotherServer() throws Exception {
        // A second server with its own database name, trimmed to one purchase order. A count of 1
        // after switching shows the list came from it, while the default server's orders fill two
        // pages.
        ErpServer other = ErpServer.start(0, "BRANCH2");
        try {
            other.jdbc().createStatement().execute("DELETE FROM PURORDHeader WHERE ORDERNO <> 1001");
            signIn("ADMIN", "1234");
            MainActivity main = home();
            main.findViewById(R.id.btnSettings).performClick();
            SettingsActivity settings = follow(main, SettingsActivity.class);
            ((TextView) settings.findViewById(R.id.edtServer)).setText("http://127.0.0.1:" + other.port());
            ((TextView) settings.findViewById(R.id.edtDatabase)).setText("BRANCH2");
            settings.findViewById(R.id.btnSave).performClick();
            // The confirmation appears only once home receives the settings result.
            returnResult(main, settings);
            assertEquals("Settings Saved!!", text(dialog(), R.id.message));

            main.findViewById(R.id.btnCreateNew).performClick();
            click(dialog(), R.id.btnFromOrder);
            SelectOrderActivity orders = follow(main, SelectOrderActivity.class);
            RecyclerView list = orders.findViewById(R.id.lstEvents);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            other.stop();
        }
    }

    @Test
    public void powerButtonClosesOrLogsOut() {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        main.onBackPressed(); // the back key offers the same choice
        assertFalse("the screen stays open for the choice", main.isFinishing());
        click(dialog(), R.id.btnNo); // [Close]
        assertTrue(main.isFinishing());
        // Closing keeps the stored user code; logging out below clears it to "".
        assertEquals("ADMIN", new LOCAL_SESSION(main).USERCODE);

        MainActivity again = home();
        again.findViewById(R.id.btnPower).performClick();
        click(dialog(), R.id.btnYes); // [Logout]
        assertTrue(again.isFinishing());
        assertEquals(SplashActivity.class.getName(), startedLast(again));
        assertEquals("", new LOCAL_SESSION(again).USERCODE);
        // The splash screen is built fresh after logout to check it does not finish at once
        // without a stored user.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse("the sign-in screen asks again", splash.isFinishing());
    }

    @Test
    public void serverIconFollowsReachabilityAndLogoOpensAbout() {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        ImageView logo = main.findViewById(R.id.imgLogo);
        // With the server stopped, one run of NetworkCheckService is expected to broadcast
        // unreachable, which the home receiver shows as cloud_cross.
        server.stop();
        ServiceController<NetworkCheckService> service = Robolectric.buildService(NetworkCheckService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.cloud_cross);
        service.destroy();
        // The replacement server listens on a new port, so both the stored SERVER and
        // GLOBAL_SESSION are refreshed before the second check. Assigning the field lets
        // stopServer stop this instance after the test.
        server = ErpServer.start(0, "GENESIS");
        LOCAL_SESSION.prefs(main).edit().putString("SERVER", "127.0.0.1:" + server.port()).commit();
        GLOBAL_SESSION.ini(main, "");
        service = Robolectric.buildService(NetworkCheckService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.cloud);
        service.destroy();
        // The logo opens the About dialog, identified by its version text.
        logo.performClick();
        assertTrue(text(dialog(), R.id.message).contains("Version 5.27.21"));
    }

    @Test
    public void grvInProgressContinuesOrStartsAgainFromEachCard() {
        signIn("ADMIN", "1234");
        // Cards and the process type each should pass on, index for index: the two GRV cards pass
        // "GRV" and the scan sheet card passes "SCAN_SHEET".
        int[] cards = {R.id.btnCreateNew, R.id.btnReceive, R.id.btnScanSheet};
        String[] processTypes = {"GRV", "GRV", "SCAN_SHEET"};
        for (int i = 0; i < cards.length; i++) {
            // Each round seeds GRV number 1 and one trolley line before building home, so every
            // card finds a GRV in progress.
            LOCAL_SESSION.prefs(RuntimeEnvironment.getApplication()).edit().putString("GRV_NO", "1").commit();
            TrolleyItem line = new TrolleyItem();
            line.setStockCode("CEM50");
            MainActivity main = home();
            new SQLliteDB(main).updateTrolleyItem(line, true, true);

            main.findViewById(cards[i]).performClick();
            Dialog choice = dialog();
            assertTrue(text(choice, R.id.message).contains("GRV 1 Is In Process"));
            click(choice, R.id.btnYes); // [Continue]
            assertEquals(ReceiveActivity.class.getName(), startedLast(main));

            main.findViewById(cards[i]).performClick();
            click(dialog(), R.id.btnNo); // [New]
            // Choosing New opens the GRV list with the card's type and clears both the stored GRV
            // number and the trolley.
            Intent next = shadowOf(main).peekNextStartedActivity();
            assertEquals(SelectGRVActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(processTypes[i], next.getStringExtra("PROCESS_TYPE"));
            assertEquals("", new LOCAL_SESSION(main).GRV_NO);
            assertTrue(new SQLliteDB(main).getTrolleyItems("ASC", false).isEmpty());
        }
    }

    @Test
    public void grvsCardListsThisDevicesGrvsAndTheirServerLines() {
        signIn("ADMIN", "1234");
        MainActivity main = home();
        // GRV 1 is fetched from the server and stored in the device database with Status "9". The
        // card lists the device's GRVs, showing this one with ok_32px at the left of its title.
        STKGRVHeader received = GLOBAL_SESSION.connection.GetGRV("GEN", "HO", "STKGRV", "1");
        received.Status = "9";
        GLOBAL_SESSION.myDB.updateGRV(received);
        main.findViewById(R.id.btnGRVs).performClick();
        LastReceivingsActivity grvs = follow(main, LastReceivingsActivity.class);
        RecyclerView list = grvs.findViewById(R.id.lstEvents);
        // Read without waitFor, so the list must already be filled when setup returns.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = row(list, 0).findViewById(R.id.txtTitle);
        assertTrue(title.getText().toString().startsWith("NO: 1"));
        assertEquals(R.drawable.ok_32px, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());

        row(list, 0).performClick();
        GRVDetailsActivity details = follow(grvs, GRVDetailsActivity.class);
        RecyclerView lines = details.findViewById(R.id.lstEvents);
        // The details screen loads GRV 1's lines from the server in the background: 4 lines
        // totalling 4.00.
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(4, lines.getAdapter().getItemCount());
        assertEquals("4.00", text(details.getWindow().getDecorView(), R.id.txtTotal));
    }
}
