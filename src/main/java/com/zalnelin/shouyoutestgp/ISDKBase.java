/*
 * Declares SDK-service actions (init, login, logout, center, purchase, exit and extended-data
 * submission) plus getters for channel name, version, type, SDK version and exit-dialog presence.
 */
package com.zalnelin.shouyoutestgp;

public interface ISDKBase {
    void SDKServiceInit();

    void SDKServiceLogin();

    void SDKServiceLogout();

    void SDKServiceShowCenter(int pos);

    void SDKServicePurchase(String productId, String productName, String amount, String count,
            String orderId, String exParam);

    void SDKServiceExitSDK();

    void SDKServiceSubmitExtendData(String jsonStr);

    String getChannelName();

    String getChannelVersion();

    int getChannelType();

    String getSDKVersion();

    boolean isChannelHasExitDialog();
}
