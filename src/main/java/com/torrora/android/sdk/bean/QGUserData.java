/*
 * Holds uid, user name and token. uid and user name can be changed later, while the token is set
 * only by the constructor.
 */
package com.torrora.android.sdk.bean;

/**
 * The signed-in user as the account server gives it.
 */
public class QGUserData {
    /**
     * The uid that QuickGameManager adds to pay and role requests.
     */
    private String uid;
    private String userName;
    private String token;

    public QGUserData(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }
}
