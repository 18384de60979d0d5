package com.solrinix.genreceiving;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.stubs.server.ErpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example, not one of the tests: does the host's part (starts the ERP server
 * stand-in, points the app's server setting at it), launches the launcher activity under
 * Robolectric and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ErpServer server = ErpServer.start(0, "GENESIS");
        try {
            LOCAL_SESSION.prefs(RuntimeEnvironment.getApplication()).edit().putString("SERVER", "127.0.0.1:" + server.port()).commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("ERP stand-in on 127.0.0.1:" + server.port() + "; " + splash.getClass().getSimpleName() + " shows:");
            print(splash.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
