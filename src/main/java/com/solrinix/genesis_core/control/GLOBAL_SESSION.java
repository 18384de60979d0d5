package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.SYSWH;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app-wide state: the settings profile (server address and database), the local database,
 * the server connection, the signed-in company and branch and their parameters.
 */
public final class GLOBAL_SESSION {

    /** The settings profile: the ERP server's address and the database on it. */
    public static class Profile {
        public String Server = "";
        public String Primary_DB_NAME = "";
    }

    public static final String DEFAULT_DATABASE = "GENESIS";

    public static Profile CurrentProfile;
    public static LocalDB myDB;
    public static ServerConnection connection;
    public static SparseArray<String> CO_Param = new SparseArray<>();
    public static SparseArray<String> MOD_Param = new SparseArray<>();
    public static SparseArray<String> BR_Param = new SparseArray<>();
    public static String ACCOUNT_COMPANY = "";
    public static String ACCOUNT_BRANCH = "";
    public static String CURRENT_APPID = "";
    public static String CURRENT_MODULE = "";
    public static String SHARE_BRANCH = null;
    public static String Full_IMAGE_URL_360 = "";
    /** The sign-in time in epoch milliseconds, "" while nobody is signed in. */
    public static String SIGNIN_TIME = "";

    private GLOBAL_SESSION() {
    }

    public static boolean NeedsRestart() {
        return CurrentProfile == null || myDB == null || connection == null;
    }

    /** Loads the settings profile and the stored session, and opens the database and connection. */
    public static synchronized void ini(Context context, String appId) {
        SharedPreferences prefs = LOCAL_SESSION.prefs(context);
        Profile profile = new Profile();
        profile.Server = prefs.getString("SERVER", "");
        profile.Primary_DB_NAME = prefs.getString("DATABASE", DEFAULT_DATABASE);
        connection = new ServerConnection(profile.Server, profile.Primary_DB_NAME);
        if (myDB == null) {
            myDB = new LocalDB(context.getApplicationContext());
        }
        LOCAL_SESSION session = new LOCAL_SESSION(context);
        CURRENT_APPID = appId == null || appId.isEmpty() ? session.APP_ID : appId;
        CURRENT_MODULE = prefs.getString("MODULE", CURRENT_MODULE);
        ACCOUNT_COMPANY = session.CO;
        ACCOUNT_BRANCH = session.BRANCH;
        SIGNIN_TIME = session.SIGNIN_TIME;
        Full_IMAGE_URL_360 = connection.ImageUrl("360");
        CurrentProfile = profile;
    }

    public static void ReloadSettings(Context context, LOCAL_SESSION session) {
        ini(context, session.APP_ID);
    }

    /** Time since sign-in: element 0 whole seconds, 1 whole minutes, 2 whole hours (0 when not signed in). */
    public static List<Long> getSignInDuration() {
        long millis = SIGNIN_TIME.isEmpty() ? 0 : System.currentTimeMillis() - Long.parseLong(SIGNIN_TIME);
        return Arrays.asList(millis / 1000, millis / 60000, millis / 3600000);
    }

    /**
     * Signs the user in against the server's users and stores the session. Key 0 is "0" on
     * success; otherwise key 1 says why (wrong password or server not reachable).
     */
    public static SparseArray<String> SignIn(Context context, String appId, String module, String userCode, String password) {
        ini(context, appId);
        JSONArray rows = connection.Query("SELECT * FROM SYSUSERS WHERE USERCODE=? AND PASSWORD=?", userCode, password);
        if (rows == null) {
            return result("E-0002", connection.ErrorMessage);
        }
        JSONObject user = rows.optJSONObject(0);
        if (user == null) {
            return result("E-0003", "Invalid User Code Or Password!!");
        }
        SharedPreferences.Editor editor = LOCAL_SESSION.prefs(context).edit();
        for (String key : new String[]{"USERCODE", "USERNAME", "CO", "BRANCH", "ACCOUNT", "PRICECODE", "VATINDICATOR"}) {
            editor.putString(key, user.optString(key));
        }
        editor.putString("APP_ID", appId);
        editor.putString("MODULE", module);
        editor.putString("SIGNIN_TIME", String.valueOf(System.currentTimeMillis()));
        editor.commit();
        ini(context, appId);
        return result("0", "Welcome " + user.optString("USERNAME"));
    }

    /** Ends the session: the user must sign in again. The GRV in progress stays stored. */
    public static void SignOut(Context context, String appId, ActionListenerCallback callback) {
        try {
            SharedPreferences.Editor editor = LOCAL_SESSION.prefs(context).edit();
            for (String key : new String[]{"USERCODE", "USERNAME", "CO", "BRANCH", "ACCOUNT", "PRICECODE", "VATINDICATOR", "SIGNIN_TIME"}) {
                editor.remove(key);
            }
            editor.commit();
            SIGNIN_TIME = "";
            ACCOUNT_COMPANY = "";
            ACCOUNT_BRANCH = "";
            CO_Param = new SparseArray<>();
            MOD_Param = new SparseArray<>();
            BR_Param = new SparseArray<>();
            callback.onActionComplete(result("0", "Signed Out"));
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }

    /**
     * Loads the company, module and branch parameters of the signed-in user's company and branch
     * from the server, and stores the branch's warehouses locally. Key 0 is "0" when loaded.
     */
    public static SparseArray<String> LoadLocalParameters(Context context, String userCode) {
        LOCAL_SESSION session = new LOCAL_SESSION(context);
        if (NeedsRestart()) {
            ini(context, session.APP_ID);
        }
        if (userCode == null || userCode.isEmpty() || !userCode.equals(session.USERCODE)) {
            return result("E-0004", "Please Sign In!!");
        }
        ACCOUNT_COMPANY = session.CO;
        ACCOUNT_BRANCH = session.BRANCH;
        JSONArray co = connection.Query("SELECT PARAMNO, PARAMVALUE FROM SYSCOPARAM WHERE CO=?", session.CO);
        JSONArray mod = connection.Query("SELECT PARAMNO, PARAMVALUE FROM SYSMODPARAM WHERE CO=? AND BRANCH=? AND MODULE=?", session.CO, session.BRANCH, CURRENT_MODULE);
        JSONArray br = connection.Query("SELECT PARAMNO, PARAMVALUE FROM SYSBRPARAM WHERE CO=? AND BRANCH=?", session.CO, session.BRANCH);
        List<SYSWH> warehouses = connection.QueryList(SYSWH.class, "SELECT WH, WHNAME FROM SYSWH WHERE CO=? AND BRANCH=? ORDER BY WH", session.CO, session.BRANCH);
        if (co == null || mod == null || br == null || !connection.ErrorMessage.isEmpty()) {
            return result("E-0002", connection.ErrorMessage);
        }
        CO_Param = params(co);
        MOD_Param = params(mod);
        BR_Param = params(br);
        myDB.saveWHs(new ArrayList<>(warehouses));
        return result("0", "Parameters Loaded");
    }

    private static SparseArray<String> params(JSONArray rows) {
        SparseArray<String> map = new SparseArray<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            map.put(row.optInt("PARAMNO"), row.optString("PARAMVALUE"));
        }
        return map;
    }

    private static SparseArray<String> result(String status, String message) {
        SparseArray<String> res = new SparseArray<>();
        res.put(0, status);
        res.put(1, message);
        return res;
    }
}
