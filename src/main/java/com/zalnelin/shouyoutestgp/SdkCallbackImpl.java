/*
 * Turns QuickGameManager's init, login and logout results into UnityCallback invocations with
 * string payloads.
 */
package com.zalnelin.shouyoutestgp;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import org.json.JSONException;
import org.json.JSONObject;

class SdkCallbackImpl implements  QuickGameManager.SDKCallback{

    @Override
    public void onInitFinished(boolean success) {
        if (success) {
            // Init success sends ",80000" and failure sends "fail", so the receiver tells them
            // apart by content.
            UnityCallback.Invoke(UnityCallback.FuncName.Init, ",80000");
        } else {
            UnityCallback.Invoke(UnityCallback.FuncName.Init, "fail");
        }
    }

    @Override
    public void onLoginFinished(QGUserData qgUserData, QGUserHolder qgUserHolder) {
        // Only LOGIN_SUCCESS builds a JSON payload with userid, token and uid, where userid and
        // uid both carry getUid(); any other state code sends "fail".
        if (qgUserHolder.getStateCode() == QGUserHolder.LOGIN_SUCCESS) {
            try {
                JSONObject js = new JSONObject();
                js.put("userid", qgUserData.getUid());
                js.put("token", qgUserData.getToken());
                js.put("uid", qgUserData.getUid());
                UnityCallback.Invoke(UnityCallback.FuncName.Login, js.toString());
            } catch (JSONException e) {
                // If building the JSON throws, no Login callback is sent for this attempt.
                e.printStackTrace();
            }
        } else {
            UnityCallback.Invoke(UnityCallback.FuncName.Login, "fail");
        }
    }

    @Override
    public void onLogout() {
        UnityCallback.Invoke(UnityCallback.FuncName.Logout, "");
    }
}
