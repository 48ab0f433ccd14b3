/*
 * Stand-in for the plugin com.yiyou.happy.core's ITTSDKV2 entry, whose code can't be had here:
 * init, login and logout answer through the SdkCallback given, pay answers unpaid, and the getters
 * give what login set.
 */
package com.yiyou.happy.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnovio.cooperationyoda.container.ITTSDKV2;
import com.alnovio.cooperationyoda.container.SdkCallback;
import com.alnovio.cooperationyoda.container.bean.GameInfo;
import com.alnovio.cooperationyoda.container.bean.PayInfo;

import java.util.Map;
import java.util.UUID;

public class CoreSdk implements ITTSDKV2 {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    private SdkCallback<String> logoutListener;
    private String uid;
    private String session;

    @Override
    public void prepare(Context context) {
    }

    @Override
    public void init(Activity context, GameInfo info, boolean isDebug, int orientation, SdkCallback<String> callback) {
        callback.onCallback(CODE_SUCCESS, "init");
    }

    @Override
    public void uninit(Context context, SdkCallback<String> callback) {
        callback.onCallback(CODE_SUCCESS, "uninit");
    }

    @Override
    public void login(Activity activity, SdkCallback<String> callback) {
        uid = UUID.randomUUID().toString();
        session = UUID.randomUUID().toString();
        callback.onCallback(CODE_SUCCESS, uid);
    }

    @Override
    public void setLogoutListener(SdkCallback<String> callback) {
        logoutListener = callback;
    }

    @Override
    public void logout(Activity activity) {
        uid = null;
        session = null;
        if (logoutListener != null) {
            logoutListener.onCallback(CODE_SUCCESS, "logout");
        }
    }

    @Override
    public void showFloatView(Activity activity) {
    }

    @Override
    public void hideFloatView(Activity activity) {
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, SdkCallback<String> callback) {
        callback.onCallback(CODE_FAIL, "unpaid");
    }

    @Override
    public boolean isLogin() {
        return uid != null;
    }

    @Override
    public String getGameId() {
        return null;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getSession() {
        return session;
    }

    @Override
    public void submitGameRoleInfo(Activity context, String serverId, String roleId, String roleName, int roleLevel, String expansion) {
    }

    @Override
    public void submitExtendData(Activity context, Map<String, String> map) {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onDestroy(Activity context) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
