package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genreceiving.view.SelectGRVActivity;
import com.solrinix.stubs.server.ErpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the ERP server stand-in in-process for each test, points the app's server setting at it
 * and offers the steps a user takes: sign in, follow a screen, read dialogs and lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ErpServer server;

    @Before
    public void startServer() {
        server = ErpServer.start(0, "GENESIS");
        GLOBAL_SESSION.CurrentProfile = null;
        GLOBAL_SESSION.connection = null;
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.SHARE_BRANCH = null;
        GLOBAL_SESSION.SIGNIN_TIME = "";
        LOCAL_SESSION.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("SERVER", "127.0.0.1:" + server.port()).putString("DATABASE", "GENESIS").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds (background work
     * posts back to it).
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Opens the GRV list from the home card, searches the words and picks the one GRV found. */
    protected static void pick(MainActivity main, int card, String words) {
        main.findViewById(card).performClick();
        SelectGRVActivity grvs = follow(main, SelectGRVActivity.class);
        RecyclerView list = grvs.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null); // the first load, before searching
        TextView edtWords = grvs.findViewById(R.id.edtWords);
        edtWords.setText(words);
        edtWords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        returnResult(main, grvs);
    }

    /** Signs in through the server as the splash screen does. */
    protected void signIn(String user, String password) {
        assertEquals("0", GLOBAL_SESSION.SignIn(RuntimeEnvironment.getApplication(), BuildConfig.APPLICATION_ID, "GRV", user, password).get(0));
    }

    /** The signed-in home screen with its parameters loaded. */
    protected MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.txtTitle)).getText().toString().contains("BRANCH"));
        return main;
    }

    /** The class name of the screen that from started last ("" when none). */
    protected static String startedLast(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? "" : intent.getComponent().getClassName();
    }

    /** The screen that from started last, checked to be of the given class, opened and resumed. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    /** As follow, with the controller that moves the screen through its lifecycle. */
    protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of the finished screen back to the screen that started it. */
    protected static void returnResult(Activity from, Activity finished) {
        assertTrue("screen still open", finished.isFinishing());
        Intent request;
        do { // requests are recorded app-wide: skip others, such as permission requests
            request = shadowOf(from).getNextStartedActivityForResult().intent;
        } while (request.getComponent() == null || !request.getComponent().getClassName().equals(finished.getClass().getName()));
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's view, "" when the dialog has no such view. */
    protected static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Lays out the list and clicks the row at position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 10000);
        waitFor(() -> true);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A single value the server holds now. */
    protected Object serverValue(String sql) throws Exception {
        try (ResultSet rs = server.jdbc().createStatement().executeQuery(sql)) {
            assertTrue("no row for " + sql, rs.next());
            return rs.getObject(1);
        }
    }
}
