/*
 * Turns a parameter map into the JSON text that ApiClient posts, with the product code from
 * QuickGameManager added. A productCode key already in the map is overwritten.
 */
package com.torrora.android.sdk.http;

import android.content.Context;

import com.torrora.android.sdk.QuickGameManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class RequestBuilder {

    /** The request body: the params plus the product code given at init. */
    public static String build(Context context, HashMap<String, Object> params) {
        JSONObject body = new JSONObject(params);
        try {
            body.put("productCode", QuickGameManager.getInstance().getProductCode());
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one, so callers need no catch.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
