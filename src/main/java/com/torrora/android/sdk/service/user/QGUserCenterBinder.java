/*
 * Carries user-center requests from a bound client to QuickGameSdkService. Each operation checks
 * the current account held by UserManager, then posts a Runnable through service.runTask. That
 * Runnable builds request parameters with RequestBuilder and calls ApiClient. Outcomes reach the
 * caller only as service broadcasts keyed by an action string, since every public method returns
 * void. notifyError turns a failed response into a user-facing message and falls back to the SDK's
 * default error string.
 */
package com.torrora.android.sdk.service.user;

import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.http.RequestBuilder;
import com.torrora.android.sdk.model.UserAccount;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.UserManager;
import com.torrora.android.sdk.utils.PasswordEncoder;
import com.torrora.android.sdk.utils.log.QGLog;
import com.torrora.android.sdk.utils.res.SdkStrings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心功能实现类
 */

public class QGUserCenterBinder extends Binder {

    /**
     * Provides the task runner, the context given to RequestBuilder, string resources and every
     * broadcast this binder sends.
     */
    private QuickGameSdkService service;

    public QGUserCenterBinder(QuickGameSdkService service) {
        this.service = service;
    }

    public void fetchUserInfo() {

        // Checked on the calling thread before posting, so with no logged-in account the error
        // broadcast goes out at once and no request is made.
        final UserAccount account = UserManager.getInstance().getUserAccount();
        if (account == null || account.getUserData() == null) {

            notifyError("com.torrora.android.sdk.GET_USERINFO_ERROR",null);
            return;

        }

        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    // The uid is read again from UserManager when the task runs, not from the
                    // captured account. If the account is gone by then, the exception is caught
                    // below and reported as the same error.
                    params.put("uid", UserManager.getInstance().getUserAccount().getUserData().getUid());
                    JSONObject jObj = ApiClient.getAccountInfo(RequestBuilder.build(service, params));
                    // A true "result" hands the data object to updateUserInfo. A successful update
                    // then sends a GET_USERINFO broadcast that carries no payload.
                    if (jObj.getBoolean("result")) {
                        JSONObject dataObj = jObj.getJSONObject("data");
                        if(UserManager.getInstance().updateUserInfo(dataObj)) {
                            Intent intent = new Intent("com.torrora.android.sdk.GET_USERINFO");
                            service.sendBroadcast(intent);
                        }else {
                            QGLog.e("QGUserCenterBinder", "Parse User Info Error");
                            notifyError("com.torrora.android.sdk.GET_USERINFO_ERROR",null);
                        }
                    } else {
                        // The whole response is passed on so that notifyError can show the
                        // server's error.message.
                        notifyError("com.torrora.android.sdk.GET_USERINFO_ERROR",jObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached by network failures or a response missing result or data, because
                    // the getters throw JSONException. The default message is used.
                    notifyError("com.torrora.android.sdk.GET_USERINFO_ERROR",null);
                }

            }
        };

        service.runTask(r);

    }

    public void bindThirdLogin(final String userOpenId, final String otherAccountName, final String openType,
                               final String accessToken) {

        Runnable r = new Runnable() {

            @Override
            public void run() {

                // Without an account or its user data, a false result is broadcast with the
                // placeholder JSON {"id":0,"message":""}. The exception path below sends the same
                // shape.
                if(UserManager.getInstance().getUserAccount() == null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",0);
                        jsonObject.put("message","");
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND",false,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }

                UserAccount account = UserManager.getInstance().getUserAccount() ;
                if(account.getUserData() == null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",0);
                        jsonObject.put("message","");
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND",false,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", account.getUserData().getUid());
                    params.put("userOpenId", userOpenId);
                    params.put("otherAccountName", otherAccountName);
                    params.put("openType", openType);
                    params.put("access_token", accessToken);
                    // Sends the uid plus the four third-party values; the token goes under the key
                    // access_token.
                    JSONObject jObj = ApiClient.bindThirdParty(RequestBuilder.build(service, params));
                    boolean result = jObj.getBoolean("result");
                    Log.d("QGUserCenterBinder",jObj.toString());
                    if(result){
                        // The success path sends the data object's text and the failure path sends
                        // the error object's text. Both use the same action with the result flag,
                        // so a receiver must read the flag to know which shape the payload has.
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND",result,jObj.getJSONObject("data").toString());
                    }else{
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND",result,jObj.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    // Covers request failures and responses missing result, data or error, since
                    // getJSONObject and getBoolean throw when a key is absent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",0);
                        jsonObject.put("message","");
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_BIND",false,jsonObject.toString());
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }

            }
        };

        service.runTask(r);

    }

    /**
     * Mirrors bindThirdLogin with only the open id and type, reporting under THIRD_LOGIN_UNBIND
     * with the same placeholder on failure.
     */
    public void unbindThirdLogin(final String userOpenId,final String openType) {

        Runnable r = new Runnable() {

            @Override
            public void run() {
                Log.d("QGUserCenterBinder","unBindThirdLogin");
                if(UserManager.getInstance().getUserAccount() == null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",0);
                        jsonObject.put("message","");
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND",false,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }

                QGUserData userData = UserManager.getInstance().getUserAccount().getUserData();
                if(userData == null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",0);
                        jsonObject.put("message","");
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND",false,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userData.getUid());
                    params.put("userOpenId", userOpenId);
                    params.put("openType", openType);
                    JSONObject jObj = ApiClient.unbindThirdParty(RequestBuilder.build(service, params));
                    boolean result = jObj.getBoolean("result");
                    if(result) {
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", result, jObj.getJSONObject("data").toString());
                    }else{
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", result, jObj.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",0);
                        jsonObject.put("message","");
                        service.sendResultBroadcast("com.torrora.android.sdk.THIRD_LOGIN_UNBIND",false,jsonObject.toString());
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }

            }
        };

        service.runTask(r);

    }

    public void modifyPassword(final String oldPassword, final String newPassword) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().getUserAccount() == null) {
                    // Unlike bind and unbind, early failures here go through notifyError, and
                    // success is a status broadcast rather than a result payload.
                    notifyError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }

                QGUserData userData = UserManager.getInstance().getUserAccount().getUserData();
                if (userData == null) {
                    notifyError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }

                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userData.getUid());
                    // Both passwords pass through PasswordEncoder, so the raw strings are not
                    // placed in the request.
                    params.put("oldPassword", PasswordEncoder.encode(oldPassword));
                    params.put("newPassword", PasswordEncoder.encode(newPassword));
                    JSONObject jObj = ApiClient.modifyPassword(RequestBuilder.build(service, params));
                    if (jObj.getBoolean("result")) {
                        service.sendStatusBroadcast("com.torrora.android.sdk.MODIYF_PASSWORD", true);
                    } else {
                        notifyError("com.torrora.android.sdk.MODIYF_PASSWORD", jObj);
                    }
                } catch (Exception e) {
                    // Any exception is reported without a server message, so the default error
                    // string is used.
                    notifyError("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                }
            }
        };
        service.runTask(r);
    }

    /**
     * Derives the message from the error.message field. For example,
     * {"result":false,"error":{"message":"X"}} yields "X". A null response, or one with no "error"
     * key, yields null, which becomes the default string.
     */
    private void notifyError(String action,JSONObject error){
        String msg = null ;
        if(error == null || !error.has("error")){
            msg  = null;
        }else{
            try {
                // An error value that is not an object, or that lacks a message field, throws
                // JSONException and gets the default string.
                msg = error.getJSONObject("error").getString("message");
            } catch (JSONException e) {
                msg = service.getString(SdkStrings.defaultError);
            }
        }
        // Also catches an empty server message. For example, {"error":{"message":""}} ends with
        // the default string.
        if (TextUtils.isEmpty(msg)){
            msg = service.getString(SdkStrings.defaultError);
        }

        service.sendErrorBroadcast(action, msg);
    }

}
