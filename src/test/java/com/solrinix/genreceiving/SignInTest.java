package com.solrinix.genreceiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signing in and seeing the user, company, branch and version; wrong passwords and old sessions. */
public class SignInTest extends AppTestBase {

    private SplashActivity signInWith(String user, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((TextView) splash.findViewById(R.id.edtUserCode)).setText(user);
        ((TextView) splash.findViewById(R.id.edtPassword)).setText(password);
        splash.findViewById(R.id.btnSignIn).performClick();
        return splash;
    }

    @Test
    public void signInShowsUserCompanyBranchAndVersion() {
        SplashActivity splash = signInWith("admin", "1234");
        waitFor(splash::isFinishing);
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.txtTitle).contains("BRANCH"));
        String shown = text(main.getWindow().getDecorView(), R.id.txtTitle);
        assertTrue(shown, shown.contains("User: Administrator") && shown.contains("CO: GEN") && shown.contains("BRANCH: HO") && shown.contains("V: 5.27.21"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        SplashActivity splash = signInWith("ADMIN", "9999");
        waitFor(() -> !text(splash.getWindow().getDecorView(), R.id.txtStatus).isEmpty());
        assertEquals("Invalid User Code Or Password!!", text(splash.getWindow().getDecorView(), R.id.txtStatus));
        assertEquals("", new LOCAL_SESSION(splash).USERCODE);
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void signInOlderThanADaySignsOut() {
        signIn("ADMIN", "1234");
        LOCAL_SESSION.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("SIGNIN_TIME", String.valueOf(System.currentTimeMillis() - 25 * 3600_000L)).commit();
        GLOBAL_SESSION.CurrentProfile = null; // the app starts again a day later
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new LOCAL_SESSION(main).USERCODE);
    }
}
