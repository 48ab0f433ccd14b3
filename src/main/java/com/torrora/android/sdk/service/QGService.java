/*
 * A process-wide singleton that stores one account string in private preferences. init must be
 * called with a context before setLoginInfo or getLoginInfo, because both reach the preferences
 * through that context.
 */
package com.torrora.android.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrora.android.sdk.model.LoginInfo;

/**
 * Keeps the saved login (the account that the next login screen shows) in SharedPreferences.
 */
public class QGService {

    private static final String PREFS = "qg_service";
    private static final String KEY_ACCOUNT = "login_account";
    private static final QGService instance = new QGService();

    private Context context;

    private QGService() {
    }

    public static QGService getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton doesn't hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A null loginInfo forgets the saved login. */
    public void setLoginInfo(LoginInfo loginInfo) {
        if (loginInfo == null) {
            // apply writes to disk in the background, but a later getLoginInfo already sees the
            // change in memory.
            prefs().edit().remove(KEY_ACCOUNT).apply();
        } else {
            prefs().edit().putString(KEY_ACCOUNT, loginInfo.getAccount()).apply();
        }
    }

    public LoginInfo getLoginInfo() {
        // A missing key gives null, which callers treat as no saved account.
        String account = prefs().getString(KEY_ACCOUNT, null);
        return account == null ? null : new LoginInfo(account);
    }
}
