/*
 * Keeps the user data object by reference, so changes made through getUserData, as in
 * UserManager.updateUserInfo, are seen wherever this account is held.
 */
package com.torrora.android.sdk.model;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * The signed-in account and its user data.
 */
public class UserAccount {
    private final QGUserData userData;

    public UserAccount(QGUserData userData) {
        this.userData = userData;
    }

    public QGUserData getUserData() {
        return userData;
    }
}
