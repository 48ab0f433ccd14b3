/*
 * A singleton that the game calls into. init stores the application context, product code and
 * callback, reads the channel id from manifest meta-data and starts the SDK service. pay and
 * updateRoleInfo build a request body from the signed-in uid and the role, then send it through
 * ApiClient.enqueue, whose reply consumer decides the outcome. pay then charges through
 * BillingService and maps the result code to the payment callback. init must come first, because
 * later calls use the stored context and callback.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.billing.BillingService;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.http.RequestBuilder;
import com.torrora.android.sdk.login.InputUtils;
import com.torrora.android.sdk.login.LoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.UserAccount;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.QGService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.UserManager;
import com.torrora.android.sdk.ui.usercenter.UserCenterActivity;
import com.torrora.android.sdk.utils.log.QGLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The SDK's entry point for the game: init, login, logout, the floating user-centre button, pay
 * and role reports, and the activity lifecycle hooks.
 */
public class QuickGameManager {

    private static final String TAG = "QuickGameManager";
    /** The application meta-data that holds the channel id. */
    public static final String CHANNEL_ID_KEY = "QG_CHANNEL_ID";

    private static final QuickGameManager instance = new QuickGameManager();

    /**
     * The application context from init; it is used for request bodies and reply messages.
     */
    private Context context;
    private String productCode;
    private SDKCallback sdkCallback;
    private String channelId;
    /**
     * The button added by showFloatView; its context is the activity it was added to, which the
     * same-activity checks compare against.
     */
    private View floatView;

    /**
     * Callbacks the game passes to init; onInitFinished is called at the end of init itself.
     */
    public interface SDKCallback {
        void onInitFinished(boolean isSuccess);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();
    }

    /**
     * Each server reply leads to one of these. sdkOrderId is null when order creation failed, and
     * the server's order id otherwise.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String sdkOrderId, String message);

        void onPayFailed(String sdkOrderId, String message);

        void onPayCancel(String sdkOrderId, String message);
    }

    private QuickGameManager() {
    }

    public static QuickGameManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey, SDKCallback callback) {
        this.context = activity.getApplicationContext();
        this.productCode = productCode;
        this.sdkCallback = callback;
        QGService.getInstance().init(context);
        // Reset before reading, so a re-init without the meta-data doesn't keep an old id.
        channelId = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Read with get and String.valueOf because manifest meta-data may be parsed as a
            // number; e.g. a numeric 1001 becomes "1001".
            if (info.metaData != null && info.metaData.get(CHANNEL_ID_KEY) != null) {
                channelId = String.valueOf(info.metaData.get(CHANNEL_ID_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            QGLog.e(TAG, "no application info: " + e);
        }
        activity.startService(new Intent(activity, QuickGameSdkService.class));
        // Success is what InputUtils.isNotEmpty reports for both product code and key; the key
        // itself is not stored.
        callback.onInitFinished(InputUtils.isNotEmpty(productCode) && InputUtils.isNotEmpty(productKey));
    }

    public String getProductCode() {
        return productCode;
    }

    public SDKCallback getSDKCallback() {
        return sdkCallback;
    }

    /** The channel id read from the manifest at init; null when it has none. */
    public String getChannelId() {
        return channelId;
    }

    public void login(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void logout(Activity activity) {
        // Needs init to have run, because sdkCallback is set only there.
        UserManager.getInstance().logout();
        sdkCallback.onLogout();
    }

    /** Adds one small floating button over the activity; a tap opens the user centre. */
    public void showFloatView(final Activity activity) {
        // A repeat call for the same activity keeps the existing button. For another activity, the
        // old button is removed and a new one made, so at most one exists.
        if (floatView != null && floatView.getContext() == activity) {
            return;
        }
        removeFloatView();
        Button button = new Button(activity);
        button.setText(R.string.qg_float_text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, UserCenterActivity.class));
            }
        });
        // addContentView layers the button over the activity's content at the top-start corner,
        // sized to its text.
        activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        floatView = button;
    }

    private void removeFloatView() {
        // getParent is null once the view has left its hierarchy, so only an attached button is
        // removed; the reference is cleared either way.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /**
     * Registers the order, with the role, on the account server, then charges it through billing.
     */
    public void pay(final Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo,
                    final QGPaymentCallback callback) {
        HashMap<String, Object> params = userParams();
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("subject", orderInfo.getOrderSubject());
        params.put("productOrderId", orderInfo.getProductOrderId());
        params.put("extrasParams", orderInfo.getExtrasParams());
        params.put("amount", orderInfo.getAmount());
        putRole(params, roleInfo);
        // Copied to a final local so that the reply consumer can hand it to billing.
        final double amount = orderInfo.getAmount();
        // The body is built now, on the caller's thread, from the values as they are at the time
        // of the call.
        final String body = RequestBuilder.build(context, params);
        ApiClient.enqueue(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return ApiClient.createOrder(body);
            }
        }, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                // A null reply or a false "result" fails the payment before billing, with no order
                // id.
                if (reply == null || !reply.optBoolean("result")) {
                    callback.onPayFailed(null, ApiClient.messageOf(context, reply));
                    return;
                }
                // The server's order id is what billing charges and what every later callback
                // reports.
                final String orderId = reply.optJSONObject("data").optString("orderId");
                BillingService.charge(activity, orderId, amount, new BillingService.Callback() {
                    @Override
                    public void onResult(int code, String message) {
                        // Any code other than PAID and CANCELED counts as a failure.
                        if (code == BillingService.PAID) {
                            callback.onPaySuccess(orderId, message);
                        } else if (code == BillingService.CANCELED) {
                            callback.onPayCancel(orderId, message);
                        } else {
                            callback.onPayFailed(orderId, message);
                        }
                    }
                });
            }
        });
    }

    /** Reports the role to the account server for the signed-in user. */
    public void updateRoleInfo(boolean isCreate, QGRoleInfo roleInfo) {
        HashMap<String, Object> params = userParams();
        params.put("isCreate", isCreate);
        putRole(params, roleInfo);
        final String body = RequestBuilder.build(context, params);
        ApiClient.enqueue(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return ApiClient.updateRoleInfo(body);
            }
        }, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                // Failures are only logged; the game is not told about them.
                if (reply == null || !reply.optBoolean("result")) {
                    QGLog.e(TAG, "updateRoleInfo: " + ApiClient.messageOf(context, reply));
                }
            }
        });
    }

    /**
     * Starts every request map; a missing account or missing user data leaves uid out rather than
     * putting in null.
     */
    private HashMap<String, Object> userParams() {
        HashMap<String, Object> params = new HashMap<>();
        UserAccount account = UserManager.getInstance().getUserAccount();
        if (account != null && account.getUserData() != null) {
            params.put("uid", account.getUserData().getUid());
        }
        return params;
    }

    /**
     * Values are copied as the getters return them; QGRoleInfo's defaults make unset fields "".
     */
    private static void putRole(HashMap<String, Object> params, QGRoleInfo roleInfo) {
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel());
        params.put("serverId", roleInfo.getServerId());
        params.put("serverName", roleInfo.getServerName());
    }

    /**
     * Lifecycle hooks the game forwards; among them only onDestroy does anything.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /** The float view goes with its activity. */
    public void onDestroy(Activity activity) {
        // Removes the button only if it belongs to the activity being destroyed; destroying any
        // other activity leaves it in place.
        if (floatView != null && floatView.getContext() == activity) {
            removeFloatView();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
