/*
 * Extends Lanucher and implements ISDKBase by forwarding to QuickGameManager. onCreate runs the
 * launcher startup, enables SDK debug logging and initializes the SDK with SdkCallbackImpl before
 * QuickGameManager.onCreate, and every later lifecycle, activity-result and permission-result
 * callback is passed on to the manager. roleInfo, filled by SDKServiceSubmitExtendData, and
 * orderInfo are reused by every purchase, and its outcome goes back through UnityCallback.
 */
package com.zalnelin.shouyoutestgp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.hw.mag.Lanucher;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.utils.log.QGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Lanucher  implements ISDKBase {
    /**
     * Shared with every pay call; until SDKServiceSubmitExtendData succeeds, it holds only what
     * its no-argument constructor set.
     */
    QGRoleInfo roleInfo = new QGRoleInfo() ;
    /**
     * One instance is reused across purchases; each purchase overwrites its subject, order id,
     * extras, goods id and amount before paying.
     */
    QGOrderInfo orderInfo = new QGOrderInfo() ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters here: launcher startup, then SDK init, then QuickGameManager.onCreate.
        super.startup() ;
        QGLog.setDebugMod(true);
        SDKServiceInit();
        QuickGameManager.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QuickGameManager.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        // Unlike the other lifecycle callbacks, this one notifies the manager before calling
        // super.
        QuickGameManager.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuickGameManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QuickGameManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickGameManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QuickGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QuickGameManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void SDKServiceInit() {
        // SdkCallbackImpl receives the init, login and logout results and relays them to
        // UnityCallback.
        QuickGameManager.getInstance().init(this, "YOUR_QUICKGAME_PRODUCT_CODE", "YOUR_QUICKGAME_PRODUCT_KEY", new SdkCallbackImpl());
    }

    @Override
    public void SDKServiceLogin() {
        QuickGameManager.getInstance().login(this);
    }

    @Override
    public void SDKServiceLogout() {
        QuickGameManager.getInstance().logout(this);
    }

    @Override
    public void SDKServiceShowCenter(int pos) {
        QuickGameManager.getInstance().showFloatView(this);
    }

    @Override
    public void SDKServicePurchase(final String productId, final String productName, final String amount, final String count, final String orderIdCom, final String exParam) {
        orderInfo.setOrderSubject(productName);
        orderInfo.setProductOrderId(orderIdCom);
        orderInfo.setExtrasParams(exParam);
        orderInfo.setGoodsId(productId);
        // Double.valueOf throws NumberFormatException for a non-numeric amount and
        // NullPointerException for null, so pay is never reached; "9.99" becomes 9.99.
        orderInfo.setAmount(Double.valueOf(amount));

        QuickGameManager.getInstance().pay(this, orderInfo, roleInfo,new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(String sdkOrderId, String message) {
                // Success sends the caller's product, order and extras back to Unity.
                UnityCallback.OnPaySuccess(productId, orderIdCom, exParam, "", productId);
            }

            @Override
            public void onPayFailed(String sdkOrderId, String message) {
                UnityCallback.OnPayFail(productId, orderIdCom, exParam, "", message);
            }

            @Override
            public void onPayCancel(String sdkOrderId, String message) {
                // A cancelled payment is reported to Unity the same way as a failure, through
                // OnPayFail with the SDK's message.
                UnityCallback.OnPayFail(productId, orderIdCom, exParam, "", message);
            }
        });
    }

    @Override
    public void SDKServiceExitSDK() {
        // Exiting only invokes UnityCallback's Exit entry with an empty argument.
        UnityCallback.Invoke(UnityCallback.FuncName.Exit, "");
    }

    @Override
    public void SDKServiceSubmitExtendData(String jsonStr) {
        try {
            // Expects roleId, roleName, serverId and serverName as strings, roleLevel as an int
            // and isCreate as a boolean. A missing key or a wrong type throws JSONException, which
            // is printed and the update skipped, but fields set before the failing key stay
            // changed on roleInfo.
            JSONObject js = new JSONObject(jsonStr);
            roleInfo.setRoleId(js.getString("roleId"));
            roleInfo.setRoleName(js.getString("roleName"));
            roleInfo.setServerId(js.getString("serverId"));
            roleInfo.setServerName(js.getString("serverName"));
            roleInfo.setRoleLevel(String.valueOf(js.getInt("roleLevel")));

            QuickGameManager.getInstance().updateRoleInfo(js.getBoolean("isCreate"), roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers must accept null from this method, from getChannelVersion and from getSDKVersion.
     */
    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public String getChannelVersion() {
        return null;
    }

    @Override
    public int getChannelType() {
        // The channel id is parsed as a decimal int: "12" gives 12, while null, "" or "abc" end in
        // the catch and give 0.
        String val = QuickGameManager.getInstance().getChannelId();
        int i = 0;
        try {
            i =  Integer.parseInt(val);
        }  catch (Exception ex) {
            // not a number: report channel type 0
        }
        return i;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public boolean isChannelHasExitDialog() {
        return false;
    }
}
