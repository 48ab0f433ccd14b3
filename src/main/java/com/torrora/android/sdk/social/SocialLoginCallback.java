/*
 * The three ways a third-party sign-in can end: with the user's details and token, with error
 * text, or cancelled.
 */
package com.torrora.android.sdk.social;

/**
 * The outcome of a third-party sign-in.
 */
public interface SocialLoginCallback {
    void onSuccess(String id, String name, String email, String token);

    void onError(String error);

    void onCancel();
}
