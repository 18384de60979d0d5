/*
 * Runs the main menu of a receiving app. It shows the app name, a cloud icon for server
 * reachability, the signed-in user, company, branch and version, and cards that open the
 * selection, settings and receiving screens. Each card opens its screen through launchActivity,
 * whose callback reads a Status extra and, on success, turns a chosen header, creditor or purchase
 * order into the next step. ImportGRV runs on an RxJava io thread: it downloads the document's
 * lines, sizes, serials and any order lines, rebuilds the local trolley, saves the header and
 * records the open document in shared preferences, and then ReceiveActivity opens. The session
 * field is recreated on create, on resume, after each result and after every reset, while
 * GLOBAL_SESSION holds the static settings, connection and database that the other screens share.
 */
package com.solrinix.genreceiving;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.ActionListenerCallback;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.CRDMASTER;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.PURORDHeader;
import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.PUROrdDetSizes;
import com.solrinix.genesis_core.model.STKGRVDScan;
import com.solrinix.genesis_core.model.STKGRVDSizes;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.STKGrvSerial;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genreceiving.control.LocalUtils;
import com.solrinix.genreceiving.control.SQLliteDB;
import com.solrinix.genreceiving.view.LastReceivingsActivity;
import com.solrinix.genreceiving.view.NewGRVActivity;
import com.solrinix.genreceiving.view.ReceiveActivity;
import com.solrinix.genreceiving.view.SelectCreditorActivity;
import com.solrinix.genreceiving.view.SelectGRVActivity;
import com.solrinix.genreceiving.view.SelectOrderActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends MyAppActivity {
    /**
     * Set to this in onCreate and used as the Context and finish target by every handler; it stays
     * null until then, so nothing that reads it may run earlier.
     */
    private MyAppActivity curActivity = null;
    /**
     * imgLogo is the cloud icon, set in loadHeader_Controls and later swapped by
     * networkStatusReceiver; picMain receives the image drawn by RefreshWindow.
     */
    private ImageView imgLogo, picMain;
    /**
     * Recreated with new LOCAL_SESSION(curActivity) at each point where stored values may have
     * changed, so GRV_NO, USERCODE, PRICECODE and VALIDATE_LINES are read afresh after other
     * screens or the reset blocks write them.
     */
    private LOCAL_SESSION session;
    /**
     * Receives the HTML block of user, company, branch and version built in RefreshWindow.
     */
    private TextView txtTitle;
    /**
     * Local SQLite helper for the trolley and its sub-items; the New paths and ImportGRV clear it,
     * and ImportGRV fills it.
     */
    private SQLliteDB sDB;

    /**
     * Shows the close dialog reached from the power button and the back key. Close finishes the
     * activity and leaves the user signed in. Logout calls GLOBAL_SESSION.SignOut and, whether
     * that succeeds or fails, opens SplashActivity and finishes this screen. An exception thrown
     * while starting the sign-out is shown as a toast, and the dialog is dismissed in either case.
     */
    void Out() {
        BoldDialog bDia = new BoldDialog(curActivity, Gravity.CENTER);
        bDia.setContentView(R.layout.dialog_query);

        // dialog_query is the shared yes/no layout, also used by the continue-or-new questions
        // below; the buttons are relabelled per use.
        TextView ltitle = bDia.findViewById(R.id.title);
        TextView lmsg = bDia.findViewById(R.id.message);

        ImageButton btnClose = bDia.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> bDia.dismiss());

        Button btnYes = bDia.findViewById(R.id.btnYes);
        Button btnNo = bDia.findViewById(R.id.btnNo);

        // This button is labelled [Close] further down: it dismisses the dialog and ends the
        // screen without any sign-out.
        btnNo.setOnClickListener(v -> {
            bDia.dismiss();
            curActivity.finish();
        });

        btnYes.setOnClickListener(v -> {
            try {
                // Both callbacks do the same thing, so a failed sign-out still sends the user to
                // SplashActivity with the current MODULE and APPID extras.
                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> actionRes) {
                        Intent singInPage = new Intent(curActivity, SplashActivity.class);
                        singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(singInPage);
                        curActivity.finish();
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Intent singInPage = new Intent(curActivity, SplashActivity.class);
                        singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(singInPage);
                        curActivity.finish();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            bDia.dismiss();
        });

        // The labels are set after the listeners are attached; only which button is pressed
        // matters, not its text.
        btnNo.setText("[Close]");
        btnYes.setText("[Logout]");
        ltitle.setText(Utils.fromHtml("Closing"));
        lmsg.setText(Utils.fromHtml("Select Closing Method:"));
        bDia.show();
    }

    /**
     * Calls GLOBAL_SESSION.ini with the session's app id only when NeedsRestart reports it, so the
     * repeated calls from onCreate, ProcessSignInTimer and the logout result reinitialise only
     * when needed. session must already exist, which onCreate ensures by creating it first.
     */
    void DB_INI() {
        //Get GLOBAL_SESSION
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
        }
    }

    /**
     * Returns true when a sign-in time is stored and entry 2 of getSignInDuration is at most 24.
     * Otherwise it starts a sign-out that opens SplashActivity and returns false. For example, a
     * value of 24 keeps the user in and 25 signs them out. Any exception, such as that entry being
     * missing or not a Long, also signs out and yields false through the final return.
     */
    boolean ProcessSignInTimer() {
        try {
            // DB_INI runs first so that GLOBAL_SESSION is set up before its sign-in fields are
            // read.
            DB_INI();

            long expiry = (long) GLOBAL_SESSION.getSignInDuration().get(2);
            // An empty SIGNIN_TIME signs out on its own, whatever the duration value is.
            if (GLOBAL_SESSION.SIGNIN_TIME.isEmpty() || expiry > 24L) {
                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> actionRes) {
                        Intent singInPage = new Intent(curActivity, SplashActivity.class);
                        singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(singInPage);
                        curActivity.finish();
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Intent singInPage = new Intent(curActivity, SplashActivity.class);
                        singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(singInPage);
                        curActivity.finish();
                    }
                });
                // false tells RefreshWindow not to fill the labels while the user is being sent to
                // SplashActivity.
                return false;
            }
            return true;
        } catch (Exception e) {
            e.fillInStackTrace();
            GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> actionRes) {
                    Intent singInPage = new Intent(curActivity, SplashActivity.class);
                    singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(singInPage);
                    curActivity.finish();
                }

                @Override
                public void onActionError(Throwable e) {
                    Intent singInPage = new Intent(curActivity, SplashActivity.class);
                    singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(singInPage);
                    curActivity.finish();
                }
            });
        }
        // Reached only after the catch block, because the try returns on both of its paths.
        return false;
    }

    /**
     * Fills the header bar: the bold app name, the power button that opens Out, and the cloud
     * icon. The first icon follows Utils.isNetworkConnected; from then on networkStatusReceiver
     * replaces it with its server_reachable result whenever a broadcast arrives.
     */
    void loadHeader_Controls() {
        TextView lblHeader = findViewById(R.id.txtHeader);
        lblHeader.setText(Utils.fromHtml("<b>"+getResources().getString(R.string.app_name)+"</b>"));

        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(view -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        boolean isNetworkAvailable = Utils.isNetworkConnected(curActivity);
        if (isNetworkAvailable) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity,""));
    }

    /**
     * Looks up picMain and txtTitle before SetupPage runs, because SetupPage ends in
     * RefreshWindow, which writes to both; calling SetupPage earlier would leave them null. Every
     * card that opens a screen does so through launchActivity, so each of their results reaches
     * the shared callback.
     */
    void loadMain_Controls() {
        picMain = findViewById(R.id.picMain);
        txtTitle = findViewById(R.id.txtTitle);

        CardView btnGRVs = findViewById(R.id.btnGRVs);
        CardView btnReceive = findViewById(R.id.btnReceive);
        CardView btnCreateNew = findViewById(R.id.btnCreateNew);
        CardView btnScanSheet = findViewById(R.id.btnScanSheet);

        CardView btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(v -> {
            try {
                Intent settingsPage = new Intent(curActivity, SettingsActivity.class);
                // The settings screen gets SHOW_RESET and the user code; any Status it returns,
                // such as xx or x, is handled in launchActivity.
                settingsPage.putExtra("SHOW_RESET", true);
                settingsPage.putExtra("USERCODE", session.USERCODE);
                launchActivity.launch(settingsPage);
            } catch (Exception e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // The three document cards differ in what they do when a document is already open:
        // CreateGRV always asks first, NewReceiving and NewScanSheet reset straight away when none
        // is open.
        btnCreateNew.setOnClickListener(v -> CreateGRV());

        btnReceive.setOnClickListener(v -> NewReceiving());

        btnScanSheet.setOnClickListener(v -> NewScanSheet());

        btnGRVs.setOnClickListener(v -> {
            Intent grvsPage = new Intent(curActivity, LastReceivingsActivity.class);
            // TXTP is fixed at DEBSOR for the last-receivings list.
            grvsPage.putExtra("TXTP", "DEBSOR");
            launchActivity.launch(grvsPage);
        });

        SetupPage();
    }

    /**
     * Starts a new document or resumes the open one. With no GRV_NO in the session it offers two
     * sources: a purchase order through SelectOrderActivity or a creditor through
     * SelectCreditorActivity, whose choices come back as PURORDHEADER or CRDMASTER in
     * launchActivity. With a GRV_NO it asks whether to continue in ReceiveActivity or discard the
     * open document and pick another through SelectGRVActivity.
     */
    void CreateGRV() {
        BoldDialog bDia = new BoldDialog(curActivity, Gravity.CENTER);

        // Decided on the session as last recreated; onResume and every activity result refresh it,
        // so the choice follows what is currently stored.
        if (session.GRV_NO.isEmpty()) {
            bDia.setContentView(R.layout.dialog_new_grv_options);
            ImageButton btnClose = bDia.findViewById(R.id.btnClose);
            TextView lblTitle = bDia.findViewById(R.id.lblTitle);
            CardView btnFromOrder = bDia.findViewById(R.id.btnFromOrder);
            CardView btnManual = bDia.findViewById(R.id.btnManual);

            lblTitle.setText("New GRV");

            btnClose.setOnClickListener(v -> bDia.dismiss());

            btnFromOrder.setOnClickListener(view -> {
                Intent selectOrderPage = new Intent(curActivity, SelectOrderActivity.class);
                // The launch comes before dismiss; the picked order returns later as PURORDHEADER
                // with Status 0.
                launchActivity.launch(selectOrderPage);
                bDia.dismiss();
            });

            btnManual.setOnClickListener(view -> {
                Intent selectCreditorPage = new Intent(curActivity, SelectCreditorActivity.class);
                // The picked creditor returns as CRDMASTER and becomes a fresh header for
                // NewGRVActivity.
                launchActivity.launch(selectCreditorPage);
                bDia.dismiss();
            });
        } else {
            bDia.setContentView(R.layout.dialog_query);

            TextView ltitle = bDia.findViewById(R.id.title);
            TextView lmsg = bDia.findViewById(R.id.message);

            ImageButton btnClose = bDia.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> bDia.dismiss());

            Button btnYes = bDia.findViewById(R.id.btnYes);
            Button btnNo = bDia.findViewById(R.id.btnNo);

            // New clears the trolley and its sub-items, blanks every stored document key and
            // resets VALIDATE_LINES to true before recreating session, so the next screen starts
            // with no open document.
            btnNo.setOnClickListener(v -> {
                bDia.dismiss();

                sDB.clearTrolley();
                sDB.clearTrolleySub();

                // The preferences file is named after the app_name string; ImportGRV writes the
                // same file and keys when a document is opened, and this block blanks them again.
                SharedPreferences appSharedPrefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                prefsEditor.putString("ORDER_NO", "");
                prefsEditor.putString("ACCOUNT_NO", "");
                prefsEditor.putString("GRV_NO", "");
                prefsEditor.putString("DOC_NO", "");
                prefsEditor.putString("DOC_REF", "");
                prefsEditor.putString("DOC_FREE", "");
                prefsEditor.putString("DOC_TYPE", "");
                prefsEditor.putString("DOC_WH", "");
                // Totals and tax are stored as floats, so they are reset with putFloat; storing a
                // string under these keys would make a later getFloat throw ClassCastException.
                prefsEditor.putFloat("DOC_TOTAL_EXCL", 0.0f);
                prefsEditor.putFloat("DOC_TOTAL_INCL", 0.0f);
                prefsEditor.putFloat("DOC_TAX", 0.0f);
                prefsEditor.putString("DOC_DATE", "");
                prefsEditor.putString("DRIVER", "");
                prefsEditor.putString("TRUCK", "");
                prefsEditor.putString("PROCESS_TYPE", "");
                prefsEditor.putBoolean("VALIDATE_LINES", true);
                // apply updates the in-memory values at once and writes to disk in the background,
                // so a read of this file on the next line already returns the blank values.
                prefsEditor.apply();

                session = new LOCAL_SESSION(curActivity);

                Intent selectGRVPage = new Intent(curActivity, SelectGRVActivity.class);
                // PROCESS_TYPE is GRV here and SCAN_SHEET in NewScanSheet; a header chosen in
                // SelectGRVActivity returns as STKGRVHEADER in launchActivity and, together with
                // any PROCESS_TYPE extra, drives ImportGRV.
                selectGRVPage.putExtra("PROCESS_TYPE", "GRV");
                launchActivity.launch(selectGRVPage);
            });

            // Continue opens ReceiveActivity on the open document; a launch failure shows an error
            // dialog, and the query dialog closes either way.
            btnYes.setOnClickListener(v -> {
                try {
                    Intent objViewPage = new Intent(curActivity, ReceiveActivity.class);
                    launchActivity.launch(objViewPage);
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
                bDia.dismiss();
            });

            btnNo.setText("[New]");
            btnYes.setText("[Continue]");
            ltitle.setText(Utils.fromHtml("Receiving:"));
            lmsg.setText(Utils.fromHtml("GRV <b>" + session.GRV_NO + "</b> Is In Process To Receiving. What Do You Want To Do?"));
        }
        // Shared by both branches, each of which has already set its own layout and listeners.
        bDia.show();
    }

    /**
     * Receiving card. With no open document it resets straight away and opens SelectGRVActivity in
     * GRV mode without any dialog; otherwise it shows the same Continue/New question as CreateGRV.
     */
    void NewReceiving() {
        if (session.GRV_NO.isEmpty()) {
            sDB.clearTrolley();
            sDB.clearTrolleySub();

            // This reset blanks the document keys but, unlike the New button below, leaves
            // PROCESS_TYPE and VALIDATE_LINES as they were stored.
            SharedPreferences appSharedPrefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            prefsEditor.putString("ORDER_NO", "");
            prefsEditor.putString("ACCOUNT_NO", "");
            prefsEditor.putString("GRV_NO", "");
            prefsEditor.putString("DOC_NO", "");
            prefsEditor.putString("DOC_REF", "");
            prefsEditor.putString("DOC_FREE", "");
            prefsEditor.putString("DOC_TYPE", "");
            prefsEditor.putString("DOC_WH", "");
            prefsEditor.putFloat("DOC_TOTAL_EXCL", 0.0f);
            prefsEditor.putFloat("DOC_TOTAL_INCL", 0.0f);
            prefsEditor.putFloat("DOC_TAX", 0.0f);
            prefsEditor.putString("DOC_DATE", "");
            prefsEditor.putString("DRIVER", "");
            prefsEditor.putString("TRUCK", "");
            prefsEditor.apply();

            // Recreated after apply so the session no longer carries the cleared GRV_NO.
            session = new LOCAL_SESSION(curActivity);
            Intent selectGRVPage = new Intent(curActivity, SelectGRVActivity.class);
            selectGRVPage.putExtra("PROCESS_TYPE", "GRV");
            launchActivity.launch(selectGRVPage);
        } else {
            BoldDialog bDia = new BoldDialog(curActivity, Gravity.CENTER);
            bDia.setContentView(R.layout.dialog_query);

            TextView ltitle = bDia.findViewById(R.id.title);
            TextView lmsg = bDia.findViewById(R.id.message);

            ImageButton btnClose = bDia.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> bDia.dismiss());

            Button btnYes = bDia.findViewById(R.id.btnYes);
            Button btnNo = bDia.findViewById(R.id.btnNo);

            // The same reset as CreateGRV's New, including PROCESS_TYPE and VALIDATE_LINES,
            // followed by SelectGRVActivity in GRV mode.
            btnNo.setOnClickListener(v -> {
                bDia.dismiss();
                sDB.clearTrolley();
                sDB.clearTrolleySub();

                SharedPreferences appSharedPrefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                prefsEditor.putString("ORDER_NO", "");
                prefsEditor.putString("ACCOUNT_NO", "");
                prefsEditor.putString("GRV_NO", "");
                prefsEditor.putString("DOC_NO", "");
                prefsEditor.putString("DOC_REF", "");
                prefsEditor.putString("DOC_FREE", "");
                prefsEditor.putString("DOC_TYPE", "");
                prefsEditor.putString("DOC_WH", "");
                prefsEditor.putFloat("DOC_TOTAL_EXCL", 0.0f);
                prefsEditor.putFloat("DOC_TOTAL_INCL", 0.0f);
                prefsEditor.putFloat("DOC_TAX", 0.0f);
                prefsEditor.putString("DOC_DATE", "");
                prefsEditor.putString("DRIVER", "");
                prefsEditor.putString("TRUCK", "");
                prefsEditor.putString("PROCESS_TYPE", "");
                prefsEditor.putBoolean("VALIDATE_LINES", true);
                prefsEditor.apply();

                session = new LOCAL_SESSION(curActivity);

                Intent selectGRVPage = new Intent(curActivity, SelectGRVActivity.class);
                selectGRVPage.putExtra("PROCESS_TYPE", "GRV");
                launchActivity.launch(selectGRVPage);
            });

            btnYes.setOnClickListener(v -> {
                try {
                    Intent objViewPage = new Intent(curActivity, ReceiveActivity.class);
                    launchActivity.launch(objViewPage);
                } catch (Exception e) {
                    // Here a launch failure is shown as a toast, where CreateGRV uses an error
                    // dialog.
                    Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                bDia.dismiss();
            });
            btnNo.setText("[New]");
            btnYes.setText("[Continue]");
            ltitle.setText(Utils.fromHtml("Receiving:"));
            lmsg.setText(Utils.fromHtml("GRV <b>" + session.GRV_NO + "</b> Is In Process To Receiving. What Do You Want To Do?"));
            bDia.show();
        }
    }

    /**
     * Scan sheet card. It follows the same flow as NewReceiving, except that SelectGRVActivity
     * opens with PROCESS_TYPE SCAN_SHEET. When that value comes back with the chosen header,
     * ImportGRV fills the trolley from the server's scan rows instead of the document's received
     * quantities.
     */
    void NewScanSheet() {
        if (session.GRV_NO.isEmpty()) {
            sDB.clearTrolley();
            sDB.clearTrolleySub();

            // As in NewReceiving, PROCESS_TYPE and VALIDATE_LINES keep their stored values in this
            // reset.
            SharedPreferences appSharedPrefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            prefsEditor.putString("ORDER_NO", "");
            prefsEditor.putString("ACCOUNT_NO", "");
            prefsEditor.putString("GRV_NO", "");
            prefsEditor.putString("DOC_NO", "");
            prefsEditor.putString("DOC_REF", "");
            prefsEditor.putString("DOC_FREE", "");
            prefsEditor.putString("DOC_TYPE", "");
            prefsEditor.putString("DOC_WH", "");
            prefsEditor.putFloat("DOC_TOTAL_EXCL", 0.0f);
            prefsEditor.putFloat("DOC_TOTAL_INCL", 0.0f);
            prefsEditor.putFloat("DOC_TAX", 0.0f);
            prefsEditor.putString("DOC_DATE", "");
            prefsEditor.putString("DRIVER", "");
            prefsEditor.putString("TRUCK", "");
            prefsEditor.apply();

            session = new LOCAL_SESSION(curActivity);
            Intent selectGRVPage = new Intent(curActivity, SelectGRVActivity.class);
            selectGRVPage.putExtra("PROCESS_TYPE", "SCAN_SHEET");
            launchActivity.launch(selectGRVPage);
        } else {
            BoldDialog bDia = new BoldDialog(curActivity, Gravity.CENTER);
            bDia.setContentView(R.layout.dialog_query);

            TextView ltitle = bDia.findViewById(R.id.title);
            TextView lmsg = bDia.findViewById(R.id.message);

            ImageButton btnClose = bDia.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> bDia.dismiss());

            Button btnYes = bDia.findViewById(R.id.btnYes);
            Button btnNo = bDia.findViewById(R.id.btnNo);

            btnNo.setOnClickListener(v -> {
                bDia.dismiss();
                sDB.clearTrolley();
                sDB.clearTrolleySub();

                SharedPreferences appSharedPrefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                prefsEditor.putString("ORDER_NO", "");
                prefsEditor.putString("ACCOUNT_NO", "");
                prefsEditor.putString("GRV_NO", "");
                prefsEditor.putString("DOC_NO", "");
                prefsEditor.putString("DOC_REF", "");
                prefsEditor.putString("DOC_FREE", "");
                prefsEditor.putString("DOC_TYPE", "");
                prefsEditor.putString("DOC_WH", "");
                prefsEditor.putFloat("DOC_TOTAL_EXCL", 0.0f);
                prefsEditor.putFloat("DOC_TOTAL_INCL", 0.0f);
                prefsEditor.putFloat("DOC_TAX", 0.0f);
                prefsEditor.putString("DOC_DATE", "");
                prefsEditor.putString("DRIVER", "");
                prefsEditor.putString("TRUCK", "");
                prefsEditor.putString("PROCESS_TYPE", "");
                prefsEditor.putBoolean("VALIDATE_LINES", true);
                prefsEditor.apply();

                session = new LOCAL_SESSION(curActivity);

                Intent selectGRVPage = new Intent(curActivity, SelectGRVActivity.class);
                // The mode stays SCAN_SHEET after the reset, so the new selection is handled as a
                // scan sheet when its PROCESS_TYPE returns.
                selectGRVPage.putExtra("PROCESS_TYPE", "SCAN_SHEET");
                launchActivity.launch(selectGRVPage);
            });

            btnYes.setOnClickListener(v -> {
                try {
                    Intent objViewPage = new Intent(curActivity, ReceiveActivity.class);
                    launchActivity.launch(objViewPage);
                } catch (Exception e) {
                    Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                bDia.dismiss();
            });
            btnNo.setText("[New]");
            btnYes.setText("[Continue]");
            ltitle.setText(Utils.fromHtml("Receiving:"));
            lmsg.setText(Utils.fromHtml("GRV <b>" + session.GRV_NO + "</b> Is In Process To Receiving. What Do You Want To Do?"));
            bDia.show();
        }
    }

    /**
     * Recreates session and, if ProcessSignInTimer keeps the user signed in, shows
     * GLOBAL_SESSION.Full_IMAGE_URL_360 in picMain and the user, company, branch and app version
     * in txtTitle. When the sign-in has lapsed nothing is drawn, because a sign-out is already
     * sending the user to SplashActivity. Any exception goes to an error dialog.
     */
    void RefreshWindow() {
        try {
            session = new LOCAL_SESSION(curActivity);
            if (ProcessSignInTimer()) {
                String lblTXT = "User: <b>" + session.USERNAME + "</b><br/>" +
                        "CO: <b>" + session.CO + "</b><br/>" +
                        "BRANCH: <b>" + session.BRANCH + "</b><br/>" +
                        "V: <b>" + Utils.getMyVersion(curActivity) + "</b><br/>";

                Utils.DisplayImage(curActivity,GLOBAL_SESSION.Full_IMAGE_URL_360, picMain);
                txtTitle.setText(Utils.fromHtml(lblTXT));
            }
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Sets up in a fixed order: the base class's Binding and IniMQTT, the full-screen flag, then
     * curActivity, sDB and session, because every later step uses them as context or data. DB_INI
     * comes before the controls because loadMain_Controls ends in SetupPage, which reads
     * GLOBAL_SESSION. A failure at any step skips the remaining setup and is only shown as a
     * toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            Binding(SplashActivity.class);
            IniMQTT();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this;
            sDB = new SQLliteDB(curActivity);
            session = new LOCAL_SESSION(curActivity);

            DB_INI();

            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recreates session and reloads the global settings when NeedsRestart says so, then registers
     * networkStatusReceiver for network_status broadcasts and starts NetworkCheckService. onPause
     * undoes both, so the cloud icon only changes while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            session = new LOCAL_SESSION(curActivity);

            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }

            IntentFilter intentFilter = new IntentFilter("network_status");
            // From API level 33 the call carries an explicit export flag, here RECEIVER_EXPORTED;
            // older releases only have the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(networkStatusReceiver, intentFilter);

            // Started on every resume and stopped in onPause.
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            startService(serviceIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes onResume: unregisters the receiver and stops the service. If onResume failed before
     * registering, unregisterReceiver throws IllegalArgumentException, which the catch shows as a
     * toast, and the service is then not stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkStatusReceiver);
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Out() offers Close or Logout; each of them finishes the screen itself.
        Out();
    }

    // Define BroadcastReceiver to handle network status updates
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a non-null intent whose action equals network_status, ignoring case, changes
            // the icon. A missing server_reachable extra counts as false and shows the crossed
            // cloud. imgLogo is set in onCreate, before onResume registers this receiver.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean serverAvailable = intent.getBooleanExtra("server_reachable", false);
                    // Update UI to reflect server availability
                    if (serverAvailable) {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            }
        }
    };


    /**
     * Shared launcher for every screen opened from the menu and for the screens chained from
     * results. It is registered in a field initializer, which runs before the activity starts, as
     * registerForActivityResult requires. Every result lands in the one callback below, which
     * chains further launches through this same launcher.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult response) {
                    // Recreated first, so the menus and later checks use whatever the finished
                    // screen stored.
                    session = new LOCAL_SESSION(curActivity);

                    // Results that are not RESULT_OK, or that carry no data, are ignored apart
                    // from this session refresh.
                    if (response.getResultCode() == Activity.RESULT_OK) {
                        //Handle the Intent
                        Intent intent = response.getData();
                        if (intent != null) {
                            Bundle extras = intent.getExtras();
                            // Both start empty; with no Status extra the switch matches no case
                            // and nothing more happens.
                            String StatusCode = "", msg = "";
                            if (extras != null) {
                                if (extras.containsKey("Status")) {
                                    StatusCode = extras.getString("Status");
                                }

                                if (extras.containsKey("Message")) {
                                    msg = extras.getString("Message");
                                }

                                // MSG is read after Message, so when both are present MSG wins.
                                if (extras.containsKey("MSG")) {
                                    msg = extras.getString("MSG");
                                }
                            }
                            // Status is lowercased before matching, so X and XX behave like x and
                            // xx. 1 shows the message as an error, xx returns to SplashActivity, x
                            // finishes this screen, and 0 shows any message and then acts on the
                            // follow-up extras.
                            switch (Objects.requireNonNull(StatusCode).toLowerCase()) {
                                case "1":
                                    if (!msg.isEmpty()) {
                                        ErrorDialog(msg);
                                    }
                                    break;
                                // Unlike Out, this path does not call SignOut; it only
                                // reinitialises the globals through DB_INI and then opens
                                // SplashActivity with MODULE and APPID.
                                case "xx":
                                    //Logout
                                    DB_INI();

                                    Intent singInPage = new Intent(curActivity, SplashActivity.class);
                                    singInPage.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                                    singInPage.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                                    startActivity(singInPage);
                                    curActivity.finish();
                                    break;
                                case "x":
                                    curActivity.finish();
                                    break;
                                // Success. The four extras checks below are independent, so a
                                // result carrying several keys triggers each of them in turn, and
                                // every matching key first calls CloseDialogs.
                                case "0":
                                    if (!Objects.requireNonNull(msg).isEmpty()) {
                                        SuccessDialog(msg);
                                    }

                                    //OPEN GRV
                                    if (extras != null) {
                                        if (extras.containsKey("OPENGRV")) {
                                            CloseDialogs();
                                            // When OPENGRV is present but false, the only effect
                                            // is that the dialogs are closed.
                                            if (extras.getBoolean("OPENGRV")) {
                                                Intent objViewPage = new Intent(curActivity, ReceiveActivity.class);
                                                launchActivity.launch(objViewPage);
                                            }
                                        }
                                    }

                                    if (extras != null) {
                                        if (extras.containsKey("STKGRVHEADER")) {
                                            CloseDialogs();
                                            // The child screen must store an STKGRVHeader under
                                            // this key, because the value is cast without a check.
                                            STKGRVHeader header = (STKGRVHeader) extras.get("STKGRVHEADER");
                                            if (header != null) {
                                                String processType = "";
                                                // processType stays empty when the extra is absent,
                                                // and ImportGRV then treats the document as plain
                                                // receiving, not as a scan sheet.
                                                if (extras.containsKey("PROCESS_TYPE")) {
                                                    processType = extras.getString("PROCESS_TYPE");
                                                }
                                                // ImportGRV hides this status again in its onNext.
                                                StatusView(true, "Importing....");
                                                ImportGRV(header, processType);
                                            }
                                        }
                                    }

                                    if (extras != null) {
                                        if (extras.containsKey("CRDMASTER")) {
                                            CloseDialogs();
                                            // A creditor chosen for a manual document becomes a
                                            // new header with company, branch, account and name.
                                            // The document type, tax indicator and warehouse come
                                            // from module parameters with fallbacks, and
                                            // NewGRVActivity receives the header with
                                            // VALIDATE_LINES false.
                                            CRDMASTER crdMaster = (CRDMASTER) extras.get("CRDMASTER");
                                            if (crdMaster != null) {
                                                STKGRVHeader header = new STKGRVHeader();
                                                header.CO = crdMaster.CO;
                                                header.Branch = crdMaster.Branch;
                                                header.Account = crdMaster.ACCOUNT;
                                                header.NAME = crdMaster.NAME;

                                                // Module parameter 107 gives the document type, and
                                                // an empty value falls back to T.
                                                header.DOCTYPE = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 107);
                                                if (header.DOCTYPE.isEmpty()) {
                                                    header.DOCTYPE = "T";
                                                }

                                                // Module parameter 13 gives the tax indicator; when
                                                // it is empty, the creditor's own VAT indicator is
                                                // used.
                                                header.TAXINDICATOR = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 13);
                                                if (header.TAXINDICATOR.isEmpty()) {
                                                    header.TAXINDICATOR = crdMaster.VATINDICATOR;
                                                }

                                                // Module parameter 104 gives the warehouse, with
                                                // branch parameter 2 as the fallback. When both are
                                                // empty, WH keeps the header's default. For example,
                                                // if 104 is empty and branch parameter 2 is set, the
                                                // branch value is used.
                                                String WH = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 104);
                                                if (WH.isEmpty()) {
                                                    WH = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 2);
                                                }
                                                if (!WH.isEmpty()) {
                                                    header.WH = WH;
                                                }

                                                // NewGRVActivity's result comes back to this same
                                                // callback, so its Status and extras decide the next
                                                // step.
                                                Intent viewGRVPage = new Intent(curActivity, NewGRVActivity.class);
                                                viewGRVPage.putExtra("HEADER", header);
                                                viewGRVPage.putExtra("VALIDATE_LINES", false);
                                                launchActivity.launch(viewGRVPage);
                                            }
                                        }
                                    }

                                    if (extras != null) {
                                        if (extras.containsKey("PURORDHEADER")) {
                                            CloseDialogs();
                                            PURORDHeader header = (PURORDHeader) extras.get("PURORDHEADER");
                                            if (header != null) {
                                                // Builds the same header as the creditor case from
                                                // the order's header, and also copies the order
                                                // number onto it.
                                                STKGRVHeader head = new STKGRVHeader();
                                                head.CO = header.CO;
                                                head.Branch = header.Branch;
                                                head.Account = header.ACCOUNT;
                                                head.NAME = header.NAME;
                                                head.ORDERNO = header.ORDERNO;

                                                head.DOCTYPE = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 107);
                                                if (head.DOCTYPE.isEmpty()) {
                                                    head.DOCTYPE = "T";
                                                }

                                                head.TAXINDICATOR = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 13);
                                                if (head.TAXINDICATOR.isEmpty()) {
                                                    head.TAXINDICATOR = header.VATINDICATOR;
                                                }

                                                String WH = Utils.Number_Map_String(GLOBAL_SESSION.MOD_Param, 104);
                                                if (WH.isEmpty()) {
                                                    WH = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 2);
                                                }
                                                if (!WH.isEmpty()) {
                                                    head.WH = WH;
                                                }

                                                // VALIDATE_LINES false is passed as in the creditor
                                                // case.
                                                Intent viewGRVPage = new Intent(curActivity, NewGRVActivity.class);
                                                viewGRVPage.putExtra("HEADER", head);
                                                viewGRVPage.putExtra("VALIDATE_LINES", false);
                                                launchActivity.launch(viewGRVPage);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            });


    /**
     * Shows a wait status and, on an io thread, loads the local parameters for the user.
     * GLOBAL_SESSION.SHARE_BRANCH is filled from the local database only while it is still null,
     * so repeat calls skip that query. The result is a SparseArray holding a code under key 0 and
     * a message under key 1. On the main thread, code 0 leads to RefreshWindow; any other code
     * shows key 1 in an error dialog.
     */
    private void SetupPage() {
        StatusView(true, "Please Wait...");

        // fromCallable holds the work back until subscribe, which then runs it on Schedulers.io;
        // observeOn brings onNext back to the main thread so the views can be changed.
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> actionRes = new SparseArray<>();

            try {
                publishStatus("Loading Parameters...");
                actionRes = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);

                if (GLOBAL_SESSION.SHARE_BRANCH == null) {
                    GLOBAL_SESSION.SHARE_BRANCH = GLOBAL_SESSION.myDB.getSYSBRSHARE(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                // If the exception comes after LoadLocalParameters returned, these two entries
                // overwrite the ones in its map.
                actionRes.put(0, "E-0006");
                actionRes.put(1, e.getMessage());
            }
            return actionRes;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> actionRes) {
                        // The wait status is hidden before the result is checked, so it also
                        // closes on errors.
                        StatusView(false, "");
                        try {
                            String res0 = actionRes.get(0);
                            String res1 = actionRes.get(1);

                            // A missing key 0 makes res0 null; the resulting exception lands in
                            // the catch below and its message is shown.
                            if (res0.equalsIgnoreCase("0")) {
                                RefreshWindow();
                            } else {
                                ErrorDialog(res1);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens a downloaded document for receiving, and refuses it if it has an AUTHDATE. Otherwise,
     * on an io thread, it clears the trolley, downloads the lines, sizes and serials, replaces the
     * local detail and size rows, and links any purchase order lines. It then fills the trolley
     * according to the mode, saves the header locally, marks the server header S and stores the
     * document keys in preferences. The returned codes are 0 for done, E-0002 when no details came
     * back, E-0001 when the local header save failed, and E-0006 for an authorised document or any
     * exception; on 0 the main thread opens ReceiveActivity.
     */
    private void ImportGRV(STKGRVHeader yourGRV, String processType) {
        StatusView(true, "Importing...");

        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> actionRes = new SparseArray<>();

            try {
                // A document with an AUTHDATE is refused with E-0006 and a message naming the
                // date, time and user, and no local data is touched.
                if (yourGRV.AUTHDATE.isEmpty()) {
                    JSONObject details;

                    //Clear
                    publishStatus("Getting items...");
                    // The trolley is cleared before the download, so it is already empty when the
                    // download then fails.
                    sDB.clearTrolley();
                    sDB.clearTrolleySub();

                    // A null result means the download failed; the reason is taken from
                    // connection.ErrorMessage in the else branch below.
                    details = GLOBAL_SESSION.connection.GetGRV_DETAILS_ALL(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno);
                    if (details != null) {
                        List<STKGrvDetl> grvDetls = new ArrayList<>();
                        List<STKGRVDSizes> grvDSize = new ArrayList<>();
                        List<STKGrvSerial> grvDSerial = new ArrayList<>();

                        // JSONObject.get throws JSONException for a missing key, so RESULT, SIZES
                        // and SERIALS must all be present, and a missing one ends in the outer
                        // catch as E-0006. A key whose value is not an array only leaves that list
                        // empty.
                        if (details.get("RESULT") instanceof JSONArray) {
                            JSONArray mArr = details.getJSONArray("RESULT");

                            for (int x = 0; x < mArr.length(); x++) {
                                JSONObject mk = mArr.getJSONObject(x);
                                // Null array entries are skipped, so the lists can be shorter than
                                // the arrays.
                                if (mk != null) {
                                    STKGrvDetl item = JSONObjectConvert.JSON2GRVDET(mk);
                                    grvDetls.add(item);
                                }
                            }
                        }

                        if (details.get("SIZES") instanceof JSONArray) {
                            JSONArray mArr = details.getJSONArray("SIZES");

                            for (int x = 0; x < mArr.length(); x++) {
                                JSONObject mk = mArr.getJSONObject(x);
                                if (mk != null) {
                                    STKGRVDSizes item = JSONObjectConvert.JSON2GRVSIZE(mk);
                                    grvDSize.add(item);
                                }
                            }
                        }

                        if (details.get("SERIALS") instanceof JSONArray) {
                            JSONArray mArr = details.getJSONArray("SERIALS");

                            for (int x = 0; x < mArr.length(); x++) {
                                JSONObject mk = mArr.getJSONObject(x);
                                if (mk != null) {
                                    STKGrvSerial item = JSONObjectConvert.JSON2GRVSERIAL(mk);
                                    grvDSerial.add(item);
                                }
                            }
                        }

                        //Import Items
                        GLOBAL_SESSION.myDB.deleteGRVDet(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno);
                        // The document's local detail rows are deleted on the line above and
                        // replaced with the download, so a re-import keeps no old lines; an empty
                        // RESULT array leaves none.
                        GLOBAL_SESSION.myDB.createGRVDet(grvDetls);

                        //Import Sizes
                        GLOBAL_SESSION.myDB.deleteGRVSIZE(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, Utils.String2Int(yourGRV.GRVno));
                        // Sizes are replaced the same way; this delete takes the document number
                        // converted with String2Int, whereas the detail delete uses the text form.
                        GLOBAL_SESSION.myDB.createGRVSIZEs(grvDSize);

                        //Import Serials
                        for (STKGrvSerial temp : grvDSerial) {
                            // Each serial becomes a sub-trolley entry keyed by stock and link
                            // code, with the serial number as both code and title and the document
                            // line number as its parent.
                            SubTrolleyItem miniItem = new SubTrolleyItem();
                            miniItem.StockCode = temp.StockCode;
                            miniItem.LinkCode = temp.LinkCode;
                            miniItem.Code = temp.SerialNo;
                            miniItem.Title = temp.SerialNo;
                            miniItem.PARENT = temp.LineNo;

                            sDB.updateTrolleyItemSub(miniItem);
                        }

                        //Import purchase order lines
                        if (yourGRV.ORDERNO > 0) {
                            // Order lines are fetched only for an order number above zero. opt
                            // returns null for a missing key, so a missing RESULT or SIZES here
                            // only gives an empty list, unlike the detail download above.
                            JSONObject orderDetails = GLOBAL_SESSION.connection.GetPurchaseOrderDetails_All(String.valueOf(yourGRV.ORDERNO));
                            if (orderDetails != null) {
                                List<PUROrdDet> dets = new ArrayList<>();
                                List<PUROrdDetSizes> orderSizes = new ArrayList<>();

                                if (orderDetails.opt("RESULT") instanceof JSONArray) {
                                    JSONArray mArr = orderDetails.getJSONArray("RESULT");

                                    for (int x = 0; x < mArr.length(); x++) {
                                        JSONObject mk = mArr.getJSONObject(x);
                                        if (mk != null) {
                                            PUROrdDet item = JSONObjectConvert.JSON2PURCHASE_DETAILS(mk);
                                            dets.add(item);
                                        }
                                    }
                                }

                                if (orderDetails.opt("SIZES") instanceof JSONArray) {
                                    JSONArray mArr = orderDetails.getJSONArray("SIZES");

                                    for (int x = 0; x < mArr.length(); x++) {
                                        JSONObject mk = mArr.getJSONObject(x);
                                        if (mk != null) {
                                            PUROrdDetSizes item = JSONObjectConvert.JSON2PURSIZE(mk);
                                            orderSizes.add(item);
                                        }
                                    }
                                }

                                //Insert Line
                                for (PUROrdDet detItem : dets) {
                                    // Matches the saved detail row on stock and link code and
                                    // copies the order quantity, order number, order line number
                                    // and the line's server record id onto it.
                                    STKGrvDetl item = GLOBAL_SESSION.myDB.getGRVDet(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno, detItem.STOCKCODE, detItem.LINKCODE);
                                    if (item != null) {
                                        item.ORDERQTY = detItem.QUANTITY;
                                        item.OrderNo = detItem.ORDERNO;
                                        item.OrderLineNo = detItem.LINENO;
                                        item.OrderLineRecID = detItem.ServerRecID;
                                        GLOBAL_SESSION.myDB.updateGRVDet(item);
                                    }
                                    // The order line is stored locally whether or not a detail row
                                    // matched it, and the order sizes are created after all lines
                                    // are done.
                                    GLOBAL_SESSION.myDB.updatePURORDDet(detItem);
                                }
                                GLOBAL_SESSION.myDB.createPURSIZEs(orderSizes);
                            }
                        }

                        //populate Trolley
                        if (!processType.equalsIgnoreCase("SCAN_SHEET")) {
                            for (STKGrvDetl item : grvDetls) {
                                // With an order, the order number is written onto the line and the
                                // local order lines are looked up by company, branch, order, stock
                                // and link code. Each order line found gets its own trolley
                                // entries carrying that line's record id, line number, quantity
                                // and order number.
                                if (yourGRV.ORDERNO > 0) {
                                    item.OrderNo = yourGRV.ORDERNO;
                                    List<PUROrdDet> itemPoLine = GLOBAL_SESSION.myDB.getPURORDDets(item.CO, item.BRANCH, yourGRV.ORDERNO, item.STOCKCODE, item.LINKCODE);
                                    if (!itemPoLine.isEmpty()) {
                                        for (PUROrdDet itemLine : itemPoLine) {
                                            // LocalUtils.findStockSize selects, from the
                                            // downloaded sizes, those for this stock and link
                                            // code.
                                            List<STKGRVDSizes> stockSizes = LocalUtils.findStockSize(grvDSize, item.STOCKCODE, item.LINKCODE);
                                            // A size item with recorded sizes gets one entry per
                                            // size, each at that size's cost and with that size's
                                            // received and free quantities. Example: 2 order lines
                                            // × 3 sizes gives 6 entries.
                                            if (item.SizeItem.equalsIgnoreCase("Y") && !stockSizes.isEmpty()) {
                                                stockSizes.forEach(detDSize -> {
                                                    TrolleyItem trolleyItem = Utils.GetTrolleyItem(item);
                                                    trolleyItem.OrderLineRecID = itemLine.ServerRecID;
                                                    trolleyItem.OrderLineNo = itemLine.LINENO;
                                                    trolleyItem.ORDERQTY = itemLine.QUANTITY;
                                                    trolleyItem.OrderNo = itemLine.ORDERNO;
                                                    trolleyItem.SizeCode = detDSize.SizeCode;
                                                    trolleyItem.SizeItem = item.SizeItem;
                                                    //Size Price
                                                    trolleyItem.setIncl(detDSize.CostIncl);
                                                    trolleyItem.setExcl(detDSize.CostExcl);

                                                    // The line's own tax indicator picks the price: E
                                                    // takes the excl cost and any other value the incl
                                                    // cost. The total on the next lines is then computed
                                                    // with the header's indicator.
                                                    if (item.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                        trolleyItem.setPrice(trolleyItem.getExcl());
                                                    } else {
                                                        trolleyItem.setPrice(trolleyItem.getIncl());
                                                    }
                                                    trolleyItem.setQuantity(detDSize.Quantity);
                                                    trolleyItem.setFreeQuantity(detDSize.FreeQty);
                                                    Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                                    sDB.updateTrolleyItem(trolleyItem, true, true);
                                                });
                                            } else {
                                                // Lines without sizes, and size items that have no
                                                // size rows, get one entry with the received and
                                                // free quantities and both box counts set to 0.
                                                TrolleyItem trolleyItem = Utils.GetTrolleyItem(item);
                                                trolleyItem.OrderLineRecID = itemLine.ServerRecID;
                                                trolleyItem.OrderLineNo = itemLine.LINENO;
                                                trolleyItem.ORDERQTY = itemLine.QUANTITY;
                                                trolleyItem.OrderNo = itemLine.ORDERNO;
                                                trolleyItem.setQuantity(item.RECVQTY);
                                                trolleyItem.setNOOFBOX(0);
                                                trolleyItem.setFreeQuantity(item.RECVFREEQTY);
                                                trolleyItem.setFreeNOOFBOX(0);
                                                Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                                sDB.updateTrolleyItem(trolleyItem, true, true);
                                            }
                                        }
                                    } else {
                                        // No local order line matched this stock, so the entries
                                        // are built as in the branch above but carry only the
                                        // order number, without order line fields.
                                        List<STKGRVDSizes> stockSizes = LocalUtils.findStockSize(grvDSize, item.STOCKCODE, item.LINKCODE);
                                        if (item.SizeItem.equalsIgnoreCase("Y") && !stockSizes.isEmpty()) {
                                            stockSizes.forEach(detDSize -> {
                                                TrolleyItem trolleyItem = Utils.GetTrolleyItem(item);
                                                trolleyItem.SizeCode = detDSize.SizeCode;
                                                trolleyItem.SizeItem = item.SizeItem;
                                                trolleyItem.OrderNo = yourGRV.ORDERNO;

                                                //Size Price
                                                trolleyItem.setIncl(detDSize.CostIncl);
                                                trolleyItem.setExcl(detDSize.CostExcl);

                                                if (item.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                    trolleyItem.setPrice(trolleyItem.getExcl());
                                                } else {
                                                    trolleyItem.setPrice(trolleyItem.getIncl());
                                                }

                                                trolleyItem.setQuantity(detDSize.Quantity);
                                                trolleyItem.setFreeQuantity(detDSize.FreeQty);
                                                Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                                sDB.updateTrolleyItem(trolleyItem, true, true);
                                            });
                                        } else {
                                            TrolleyItem trolleyItem = Utils.GetTrolleyItem(item);
                                            trolleyItem.OrderNo = yourGRV.ORDERNO;
                                            trolleyItem.setQuantity(item.RECVQTY);
                                            trolleyItem.setNOOFBOX(0);
                                            trolleyItem.setFreeQuantity(item.RECVFREEQTY);
                                            trolleyItem.setFreeNOOFBOX(0);
                                            Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                            sDB.updateTrolleyItem(trolleyItem, true, true);
                                        }
                                    }
                                } else {
                                    // No order (ORDERNO of 0 or less): the same per-size or
                                    // single-entry build as the branch above, with the header's
                                    // order number copied as it is.
                                    List<STKGRVDSizes> stockSizes = LocalUtils.findStockSize(grvDSize, item.STOCKCODE, item.LINKCODE);
                                    if (item.SizeItem.equalsIgnoreCase("Y") && !stockSizes.isEmpty()) {
                                        stockSizes.forEach(detDSize -> {
                                            TrolleyItem trolleyItem = Utils.GetTrolleyItem(item);
                                            trolleyItem.SizeCode = detDSize.SizeCode;
                                            trolleyItem.SizeItem = item.SizeItem;
                                            trolleyItem.OrderNo = yourGRV.ORDERNO;

                                            //Size Price
                                            trolleyItem.setIncl(detDSize.CostIncl);
                                            trolleyItem.setExcl(detDSize.CostExcl);

                                            if (item.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                trolleyItem.setPrice(trolleyItem.getExcl());
                                            } else {
                                                trolleyItem.setPrice(trolleyItem.getIncl());
                                            }

                                            trolleyItem.setQuantity(detDSize.Quantity);
                                            trolleyItem.setFreeQuantity(detDSize.FreeQty);
                                            Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                            sDB.updateTrolleyItem(trolleyItem, true, true);
                                        });
                                    } else {
                                        TrolleyItem trolleyItem = Utils.GetTrolleyItem(item);
                                        trolleyItem.OrderNo = yourGRV.ORDERNO;
                                        trolleyItem.setQuantity(item.RECVQTY);
                                        trolleyItem.setNOOFBOX(0);
                                        trolleyItem.setFreeQuantity(item.RECVFREEQTY);
                                        trolleyItem.setFreeNOOFBOX(0);
                                        Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                        sDB.updateTrolleyItem(trolleyItem, true, true);
                                    }
                                }
                            }
                        } else {
                            // Scan sheet mode: the trolley is rebuilt from the server's scan rows,
                            // each looked up in the stock master by stock and link code, instead
                            // of from the lines' received quantities.
                            publishStatus("Getting Old Scan Sheet...");
                            List<STKGRVDScan> offScanSheet = GLOBAL_SESSION.connection.GetGRV_DSCAN(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno);
                            for (STKGRVDScan detDScan : offScanSheet) {
                                // One stock master request is made per scan row, from this
                                // background thread.
                                StkMaster stkMaster = GLOBAL_SESSION.connection.SearchStkMaster(detDScan.StockCode, detDScan.LinkCode, false);
                                List<STKGRVDSizes> stockSizes = LocalUtils.findStockSize(grvDSize, detDScan.StockCode, detDScan.LinkCode);
                                // A size item with downloaded sizes gets one entry per size.
                                // detDSize only supplies the size code used to look up an existing
                                // trolley entry, and every size receives the scan row's full
                                // quantity.
                                if (stkMaster.SizeItem.equalsIgnoreCase("Y") && !stockSizes.isEmpty()) {
                                    for (STKGRVDSizes detDSize : stockSizes) {
                                        float tQTY = 0.0f;
                                        TrolleyItem Titem = null;
                                        // find exist on Trolley
                                        if (stkMaster.ScaleItem != null && !stkMaster.ScaleItem.equalsIgnoreCase("Y")) {
                                            Titem = sDB.getTrolleyItemEditable(stkMaster.StockCode, stkMaster.LinkCode,
                                                    stkMaster.Barcode, detDSize.SizeCode, 0, "");
                                            if (Titem != null && Titem.getRecID() > 0) {
                                                tQTY = Titem.getQuantity();
                                            }
                                        }

                                        TrolleyItem trolleyItem;
                                        // For stock on the local purchase order, the item starts
                                        // from the stock master but switches to the trolley entry
                                        // found above, which keeps its own price. A zero price is
                                        // filled from the stock master cost, excl when the
                                        // header's tax indicator is E and incl otherwise, with the
                                        // session's price code.
                                        if (GLOBAL_SESSION.myDB.checkPURORDDet(yourGRV.CO, yourGRV.Branch, yourGRV.ORDERNO, stkMaster.StockCode, stkMaster.LinkCode)) {
                                            // set item from Trolley or StkMaster
                                            trolleyItem = Utils.GetTrolleyItem(stkMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), yourGRV.TAXINDICATOR, yourGRV.TXTP, tQTY);
                                            // Original Price
                                            if(Titem != null && Titem.getRecID() > 0){
                                                trolleyItem = Titem;
                                            }

                                            // This quantity is replaced further down once the scan
                                            // quantity is added.
                                            trolleyItem.setQuantity(tQTY);
                                            if(trolleyItem.getPrice() == 0) {
                                                trolleyItem.setPriceCode(session.PRICECODE);
                                                //Price
                                                if (yourGRV.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                    trolleyItem.setPrice(stkMaster.CostExcl);
                                                } else {
                                                    trolleyItem.setPrice(stkMaster.CostIncl);
                                                }
                                                //Incl
                                                trolleyItem.setIncl(stkMaster.CostIncl);
                                                //Excl
                                                trolleyItem.setExcl(stkMaster.CostExcl);
                                            }
                                        } else {
                                            // With VALIDATE_LINES on and the stock not among the
                                            // document's detail rows, a fresh stock master item is
                                            // used even when the trolley already holds one, so its
                                            // quantity is the scan row's alone. In every other
                                            // case the order rules above apply.
                                            if (session.VALIDATE_LINES && !GLOBAL_SESSION.myDB.checkGRVDet(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno, stkMaster.StockCode, stkMaster.LinkCode)) {
                                                // set item from StkMaster
                                                trolleyItem = Utils.GetTrolleyItem(stkMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), yourGRV.TAXINDICATOR, yourGRV.TXTP, tQTY);
                                            } else {
                                                // set item from Trolley or StkMaster
                                                trolleyItem = Utils.GetTrolleyItem(stkMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), yourGRV.TAXINDICATOR, yourGRV.TXTP, tQTY);

                                                // Original Price
                                                if(Titem != null && Titem.getRecID() > 0){
                                                    trolleyItem = Titem;
                                                }

                                                trolleyItem.setQuantity(tQTY);
                                                if(trolleyItem.getPrice() == 0) {
                                                    trolleyItem.setPriceCode(session.PRICECODE);
                                                    //Price
                                                    if (yourGRV.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                        trolleyItem.setPrice(stkMaster.CostExcl);
                                                    } else {
                                                        trolleyItem.setPrice(stkMaster.CostIncl);
                                                    }
                                                    //Incl
                                                    trolleyItem.setIncl(stkMaster.CostIncl);
                                                    //Excl
                                                    trolleyItem.setExcl(stkMaster.CostExcl);
                                                }
                                            }
                                        }

                                        // An entry with no line number is appended after the
                                        // trolley's last line; for example, with lines up to 7 the
                                        // new entry gets 8.
                                        if (trolleyItem.LINENO == 0) {
                                            trolleyItem.LINENO = sDB.getTrolleyItems_LastLine();
                                            trolleyItem.LINENO = trolleyItem.LINENO + 1;
                                        }

                                        // The scanned quantity is added to the entry taken from the
                                        // trolley, so a stock code scanned on several rows ends
                                        // with the sum; a new entry takes the row's quantity.
                                        trolleyItem.setQuantity(trolleyItem == Titem ? tQTY + detDScan.ScanQty : detDScan.ScanQty);
                                        // Free quantity is set to 0 for every scanned entry.
                                        trolleyItem.setFreeQuantity(0.0f);
                                        Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                        sDB.updateTrolleyItem(trolleyItem, true, true);
                                    }
                                } else {
                                    // Non-size stock, or a size item with no downloaded sizes,
                                    // follows the same rules with a single entry and an empty size
                                    // code in the trolley lookup.
                                    float tQTY = 0.0f;
                                    TrolleyItem Titem = null;
                                    // find exist on Trolley
                                    if (stkMaster.ScaleItem != null && !stkMaster.ScaleItem.equalsIgnoreCase("Y")) {
                                        Titem = sDB.getTrolleyItemEditable(stkMaster.StockCode, stkMaster.LinkCode,
                                                stkMaster.Barcode, "", 0, "");
                                        if (Titem != null && Titem.getRecID() > 0) {
                                            tQTY = Titem.getQuantity();
                                        }
                                    }

                                    TrolleyItem trolleyItem;
                                    // The order, validation and pricing rules are the same as in
                                    // the size branch above.
                                    if (GLOBAL_SESSION.myDB.checkPURORDDet(yourGRV.CO, yourGRV.Branch, yourGRV.ORDERNO, stkMaster.StockCode, stkMaster.LinkCode)) {
                                        // set item from Trolley or StkMaster
                                        trolleyItem = Utils.GetTrolleyItem(stkMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), yourGRV.TAXINDICATOR, yourGRV.TXTP, tQTY);
                                        // Original Price
                                        if(Titem != null && Titem.getRecID() > 0){
                                            trolleyItem = Titem;
                                        }

                                        trolleyItem.setQuantity(tQTY);
                                        if(trolleyItem.getPrice() == 0) {
                                            trolleyItem.setPriceCode(session.PRICECODE);
                                            //Price
                                            if (yourGRV.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                trolleyItem.setPrice(stkMaster.CostExcl);
                                            } else {
                                                trolleyItem.setPrice(stkMaster.CostIncl);
                                            }
                                            //Incl
                                            trolleyItem.setIncl(stkMaster.CostIncl);
                                            //Excl
                                            trolleyItem.setExcl(stkMaster.CostExcl);
                                        }
                                    } else {
                                        if (session.VALIDATE_LINES && !GLOBAL_SESSION.myDB.checkGRVDet(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno, stkMaster.StockCode, stkMaster.LinkCode)) {
                                            // set item from StkMaster
                                            trolleyItem = Utils.GetTrolleyItem(stkMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), yourGRV.TAXINDICATOR, yourGRV.TXTP, tQTY);
                                        } else {
                                            // set item from Trolley or StkMaster
                                            trolleyItem = Utils.GetTrolleyItem(stkMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), yourGRV.TAXINDICATOR, yourGRV.TXTP, tQTY);
                                            // Original Price
                                            if(Titem != null && Titem.getRecID() > 0){
                                                trolleyItem = Titem;
                                            }

                                            trolleyItem.setQuantity(tQTY);
                                            if(trolleyItem.getPrice() == 0) {
                                                trolleyItem.setPriceCode(session.PRICECODE);
                                                //Price
                                                if (yourGRV.TAXINDICATOR.equalsIgnoreCase("E")) {
                                                    trolleyItem.setPrice(stkMaster.CostExcl);
                                                } else {
                                                    trolleyItem.setPrice(stkMaster.CostIncl);
                                                }
                                                //Incl
                                                trolleyItem.setIncl(stkMaster.CostIncl);
                                                //Excl
                                                trolleyItem.setExcl(stkMaster.CostExcl);
                                            }
                                        }
                                    }

                                    // Same line numbering as above: the trolley's last line plus
                                    // one.
                                    if (trolleyItem.LINENO == 0) {
                                        trolleyItem.LINENO = sDB.getTrolleyItems_LastLine();
                                        trolleyItem.LINENO = trolleyItem.LINENO + 1;
                                    }

                                    // For example, an entry already holding 3 that is scanned for
                                    // 2 becomes 5, while a fresh entry takes 2.
                                    trolleyItem.setQuantity(trolleyItem == Titem ? tQTY + detDScan.ScanQty : detDScan.ScanQty);
                                    trolleyItem.setFreeQuantity(0.0f);
                                    Utils.CalculateLineTotal_LITE(trolleyItem, yourGRV.TAXINDICATOR);
                                    sDB.updateTrolleyItem(trolleyItem, true, true);
                                }
                            }
                        }
                    } else {
                        // Without its lines the GRV is not imported: the header is neither saved
                        // nor marked, and the error goes back to the user.
                        actionRes.put(0, "E-0002");
                        // The trolley was already cleared above, so it stays empty after this
                        // error.
                        actionRes.put(1, GLOBAL_SESSION.connection.ErrorMessage);
                        return actionRes;
                    }

                    //update/create
                    if (GLOBAL_SESSION.myDB.updateGRV(yourGRV)) {

                        publishStatus("Updating Header...");
                        // On success, the server header is set to status S inside one transaction,
                        // with every value passed through sqlText so that quotes stay inside the
                        // literals. The return value of ExecuteSQLResult is not read, and the
                        // outcome below depends only on the local save.
                        String exeC = "BEGIN TRANSACTION;" +
                                "  UPDATE [STKGRVHead] " +
                                " SET " +
                                " [GRVStatus]='S' " +
                                " WHERE " +
                                " [CO]='" + sqlText(yourGRV.CO) + "'" +
                                " AND [Branch]='" + sqlText(yourGRV.Branch) + "'" +
                                " AND [TxTp]='" + sqlText(yourGRV.TXTP) + "'" +
                                " AND [GRVNO]='" + sqlText(yourGRV.GRVno) + "';" +
                                " COMMIT TRANSACTION;";
                        GLOBAL_SESSION.connection.ExecuteSQLResult(exeC);

                        //Set LocalDB
                        SharedPreferences appSharedPrefs = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        // ORDER_NO is stored as text, for example 0 for a document without an
                        // order.
                        prefsEditor.putString("ORDER_NO", String.valueOf(yourGRV.ORDERNO));
                        prefsEditor.putString("ACCOUNT_NO", yourGRV.Account);
                        prefsEditor.putString("GRV_NO", yourGRV.GRVno);
                        prefsEditor.putString("DOC_NO", yourGRV.DocNo);
                        prefsEditor.putString("DOC_REF", yourGRV.DOCREFERENCE);
                        prefsEditor.putString("DOC_FREE", yourGRV.FreeStockGRV);
                        prefsEditor.putString("DOC_TYPE", yourGRV.DOCTYPE);
                        prefsEditor.putString("DOC_WH", yourGRV.WH);
                        prefsEditor.putFloat("DOC_TOTAL_EXCL", yourGRV.DOCTOTALEXCL);
                        prefsEditor.putFloat("DOC_TOTAL_INCL", yourGRV.DOCTOTALINCL);
                        prefsEditor.putFloat("DOC_TAX", yourGRV.DOCTAX);
                        prefsEditor.putString("DOC_DATE", yourGRV.DOCDate);
                        prefsEditor.putString("DRIVER", yourGRV.DRIVER);
                        prefsEditor.putString("TRUCK", yourGRV.TRUCKREGNO);
                        prefsEditor.putString("PROCESS_TYPE", processType);
                        prefsEditor.apply();

                        // Code 0 makes onNext open ReceiveActivity.
                        actionRes.put(0, "0");
                        actionRes.put(1, "Done");
                    } else {
                        sDB.clearTrolley();
                        sDB.clearTrolleySub();
                        //Clear GRV
                        GLOBAL_SESSION.myDB.deleteGRVDet(yourGRV.CO, yourGRV.Branch, yourGRV.TXTP, yourGRV.GRVno);
                        actionRes.put(0, "E-0001");
                        actionRes.put(1, "Failed To Save GRV Header On The Local DB!!");
                    }
                } else {
                    actionRes.put(0, "E-0006");
                    actionRes.put(1, "Document Was Authorized On <b>" + yourGRV.AUTHDATE + " " + yourGRV.AUTHTIME + "</b> by <b>" + yourGRV.AUTHUSER + "</b>");
                }
            } catch (Exception e) {
                // Any failure, including JSON, database and network errors, is returned as E-0006
                // with the exception's message, and the trolley may already be partly filled by
                // then.
                e.fillInStackTrace();
                actionRes.put(0, "E-0006");
                actionRes.put(1, e.getMessage());
            }
            return actionRes;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> stringSparseArray) {
                        // On the main thread: hides the status, opens ReceiveActivity on code 0,
                        // and otherwise shows key 1 in an error dialog; an empty code also shows
                        // key 1.
                        StatusView(false, "");
                        try {
                            String res0 = stringSparseArray.get(0);
                            String res1 = stringSparseArray.get(1);
                            if (!res0.isEmpty()) {
                                if (res0.equalsIgnoreCase("0")) {
                                    Intent objViewPage = new Intent(curActivity, ReceiveActivity.class);
                                    launchActivity.launch(objViewPage);
                                } else {
                                    ErrorDialog(res1);
                                }
                            } else {
                                ErrorDialog(res1);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Escapes single quotes for use inside a SQL string literal
    private static String sqlText(Object value) {
        // String.valueOf turns null into the text null; for example, it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }
}
