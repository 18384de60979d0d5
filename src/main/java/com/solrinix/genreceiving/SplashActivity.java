/*
 * Reads the module and app id from the launching intent, falling back to the default module and
 * the build's application id, initialises the shared session with them and records both as the
 * current ones. A stored sign-in time whose duration element at index 2 is at most 24 skips the
 * form and goes straight to the home screen. Otherwise the sign-in button runs the session's
 * SignIn on an io thread and handles its result on the main thread, where a code of "0" opens the
 * home screen and anything else shows the message at key 1.
 */
package com.solrinix.genreceiving;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * The launcher: signs the user in against the ERP server and opens the home screen. A session
 * that is still valid opens the home screen at once. Settings sets the server's address.
 */
public class SplashActivity extends MyAppActivity {
    /** Module and app id when the launcher starts the app without MODULE and APPID extras. */
    public static final String DEFAULT_MODULE = "GRV";

    private String module, appId;
    private TextView txtStatus;

    /**
     * Clears the status text when settings returns, whatever the result; it is registered as a
     * field initialiser because a result launcher must be registered before the activity is
     * started.
     */
    private final ActivityResultLauncher<Intent> settingsPage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> txtStatus.setText(""));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        module = getIntent().hasExtra("MODULE") ? getIntent().getStringExtra("MODULE") : DEFAULT_MODULE;
        appId = getIntent().hasExtra("APPID") ? getIntent().getStringExtra("APPID") : BuildConfig.APPLICATION_ID;
        GLOBAL_SESSION.ini(this, appId);
        GLOBAL_SESSION.CURRENT_MODULE = module;
        GLOBAL_SESSION.CURRENT_APPID = appId;
        if (!GLOBAL_SESSION.SIGNIN_TIME.isEmpty() && GLOBAL_SESSION.getSignInDuration().get(2) <= 24L) {
            openHome();
            return;
        }
        txtStatus = findViewById(R.id.txtStatus);
        ((TextView) findViewById(R.id.txtVersion)).setText(Utils.fromHtml("Version <b>" + Utils.getMyVersion(this) + "</b>"));
        TextInputEditText edtUser = findViewById(R.id.edtUserCode), edtPassword = findViewById(R.id.edtPassword);
        findViewById(R.id.btnSettings).setOnClickListener(v -> settingsPage.launch(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.btnSignIn).setOnClickListener(v -> {
            // The user code is trimmed and upper-cased before sign-in, while the password is
            // passed exactly as typed.
            String user = Objects.requireNonNull(edtUser.getText()).toString().trim().toUpperCase();
            String password = Objects.requireNonNull(edtPassword.getText()).toString();
            StatusView(true, "Signing In...");
            Observable.fromCallable(() -> GLOBAL_SESSION.SignIn(this, appId, module, user, password))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::signedIn, e -> {
                        // An exception thrown by SignIn lands here: the busy state is cleared and
                        // the exception's message is shown.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    });
        });
    }

    private void signedIn(SparseArray<String> result) {
        StatusView(false, "");
        // Element 0 holds the result code and element 1 the message, both read through
        // Number_Map_String.
        if (Utils.Number_Map_String(result, 0).equals("0")) {
            openHome();
        } else {
            txtStatus.setText(Utils.fromHtml(Utils.Number_Map_String(result, 1)));
            ErrorDialog(Utils.Number_Map_String(result, 1));
        }
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
