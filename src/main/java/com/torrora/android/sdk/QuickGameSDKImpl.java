package com.torrora.android.sdk;

/**
 * SDK-wide settings.
 */
public class QuickGameSDKImpl {
    /** Whether the login screen offers Google sign-in. */
    public static boolean isShowGooglePlus = true;
}
