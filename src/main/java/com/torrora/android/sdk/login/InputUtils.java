/*
 * Tells whether text is neither null nor ""; a string of only spaces counts as non-empty.
 */
package com.torrora.android.sdk.login;

public class InputUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !"".equals(text);
    }
}
