/*
 * Exposes the default error text's resource id, which ApiClient.messageOf shows.
 */
package com.torrora.android.sdk.utils.res;

import com.torrora.android.sdk.res.R;

public class SdkStrings {
    public static final int defaultError = R.string.qg_default_error;
}
