/*
 * Carries a login's state code to the game's callback; LOGIN_CLOSED marks a screen closed without
 * signing in.
 */
package com.torrora.android.sdk.model;

/**
 * The outcome of a login: state code 1 is a success.
 */
public class QGUserHolder {
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_CLOSED = 2;

    private final int stateCode;

    public QGUserHolder(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
