/*
 * Stand-in for the store's billing service, which can't be had here. Every charge answers unpaid;
 * only a test's own call to setPaying(true) makes it answer paid.
 */
package com.torrora.android.sdk.billing;

import android.app.Activity;

public class BillingService {

    public static final int PAID = 0;
    public static final int CANCELED = 1;
    public static final int FAILED = 2;

    public interface Callback {
        void onResult(int code, String message);
    }

    private static boolean paying = false;

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static void charge(Activity activity, String orderId, double amount, Callback callback) {
        if (paying) {
            callback.onResult(PAID, "paid");
        } else {
            callback.onResult(FAILED, "unpaid");
        }
    }
}
