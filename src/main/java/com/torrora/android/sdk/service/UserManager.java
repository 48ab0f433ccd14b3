/*
 * A process-wide singleton holding one account reference. The field is volatile, so a login or
 * logout on one thread is seen by reads on other threads.
 */
package com.torrora.android.sdk.service;

import com.torrora.android.sdk.model.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signed-in account: set by login, cleared by logout.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private volatile UserAccount userAccount;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    /** The signed-in account, or null when signed out. */
    public UserAccount getUserAccount() {
        return userAccount;
    }

    public void login(UserAccount account) {
        userAccount = account;
    }

    public void logout() {
        userAccount = null;
    }

    /**
     * Puts the server's user data into the signed-in account; false when there is no account or the
     * data lacks uid or username.
     */
    public boolean updateUserInfo(JSONObject data) {
        // Read once into a local, so a concurrent logout can't make it null between the check and
        // its use.
        UserAccount account = userAccount;
        if (account == null || account.getUserData() == null || data == null) {
            return false;
        }
        try {
            // getString throws when a key is missing, so both values are read before either is
            // written. e.g. data with uid but no username changes nothing and returns false.
            String uid = data.getString("uid");
            String userName = data.getString("username");
            account.getUserData().setUid(uid);
            account.getUserData().setUserName(userName);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
