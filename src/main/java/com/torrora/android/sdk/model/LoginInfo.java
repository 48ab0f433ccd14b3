/*
 * Holds one account string, fixed at construction; QGService stores it and rebuilds it from
 * preferences.
 */
package com.torrora.android.sdk.model;

/**
 * The account that the login screen shows next time.
 */
public class LoginInfo {
    private final String account;

    public LoginInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
