/*
 * Shows the stored server and database in two fields and writes edits back to the shared
 * preferences. Both save and reset end in done, which reloads GLOBAL_SESSION and finishes with a
 * result for the caller.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.Objects;

/**
 * Edits the settings profile: the ERP server's address and the database on it. Saving returns
 * Status "0"; with SHOW_RESET a reset clears the stored settings and session and returns Status
 * "xx", so the caller goes back to sign-in.
 */
public class SettingsActivity extends MyAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After a process restart the static session can be empty; reloading it first keeps
        // CurrentProfile from being null below.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(this, new LOCAL_SESSION(this).APP_ID);
        }
        TextInputEditText edtServer = findViewById(R.id.edtServer), edtDatabase = findViewById(R.id.edtDatabase);
        edtServer.setText(GLOBAL_SESSION.CurrentProfile.Server);
        edtDatabase.setText(GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            String database = Objects.requireNonNull(edtDatabase.getText()).toString().trim();
            LOCAL_SESSION.prefs(this).edit()
                    .putString("SERVER", Objects.requireNonNull(edtServer.getText()).toString().trim())
                    .putString("DATABASE", database.isEmpty() ? GLOBAL_SESSION.DEFAULT_DATABASE : database)
                    .commit();
            done("0", "Settings Saved!!");
        });
        Button btnReset = findViewById(R.id.btnReset);
        // Reset is shown only when the caller passes SHOW_RESET true.
        btnReset.setVisibility(getIntent().getBooleanExtra("SHOW_RESET", false) ? View.VISIBLE : View.GONE);
        btnReset.setOnClickListener(v -> {
            LOCAL_SESSION.prefs(this).edit().clear().commit();
            GLOBAL_SESSION.SIGNIN_TIME = "";
            done("xx", "");
        });
    }

    private void done(String status, String message) {
        // Re-reads the preferences just written, so the connection and profile match them before
        // the caller resumes.
        GLOBAL_SESSION.ini(this, GLOBAL_SESSION.CURRENT_APPID);
        setResult(RESULT_OK, new Intent().putExtra("Status", status).putExtra("MSG", message));
        finish();
    }
}
