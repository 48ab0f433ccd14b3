/*
 * Stand-in for the Google sign-in service, which can't be had here. login answers onCancel()
 * unless a test's own call to signIn has set a signed-in account; then it answers onSuccess with it.
 */
package com.torrora.android.sdk.social;

import android.app.Activity;
import android.content.Intent;

public class GooglePlusLogin {

    private static String[] signedIn;
    private SocialLoginCallback callback;

    public static void signIn(String id, String name, String email, String token) {
        signedIn = new String[] {id, name, email, token};
    }

    public static void signOut() {
        signedIn = null;
    }

    public void init(Activity activity, SocialLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        String[] account = signedIn;
        if (account == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(account[0], account[1], account[2], account[3]);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
