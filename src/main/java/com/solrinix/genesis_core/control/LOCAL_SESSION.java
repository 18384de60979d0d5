package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinix.genesis_core.R;

/**
 * A snapshot of the app's SharedPreferences (the file named by the app_name string): the
 * signed-in user and the GRV in progress. Build a new one to see later changes.
 */
public class LOCAL_SESSION {
    public String APP_ID, USERCODE, USERNAME, CO, BRANCH, ACCOUNT, PRICECODE, VATINDICATOR, SIGNIN_TIME;
    public String GRV_NO, DRIVER, TRUCK, PROCESS_TYPE;
    public boolean VALIDATE_LINES;

    public LOCAL_SESSION(Context context) {
        SharedPreferences p = prefs(context);
        APP_ID = p.getString("APP_ID", "");
        USERCODE = p.getString("USERCODE", "");
        USERNAME = p.getString("USERNAME", "");
        CO = p.getString("CO", "");
        BRANCH = p.getString("BRANCH", "");
        ACCOUNT = p.getString("ACCOUNT", "");
        PRICECODE = p.getString("PRICECODE", "");
        VATINDICATOR = p.getString("VATINDICATOR", "");
        SIGNIN_TIME = p.getString("SIGNIN_TIME", "");
        GRV_NO = p.getString("GRV_NO", "");
        DRIVER = p.getString("DRIVER", "");
        TRUCK = p.getString("TRUCK", "");
        PROCESS_TYPE = p.getString("PROCESS_TYPE", "");
        VALIDATE_LINES = p.getBoolean("VALIDATE_LINES", true);
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
