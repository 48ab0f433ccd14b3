package com.alnovio.cooperationyoda.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnovio.cooperationyoda.container.bean.GameInfo;
import com.alnovio.cooperationyoda.container.bean.PayInfo;

import java.util.Map;

/**
 * Public SDK entry points; TTSDKV2 forwards each call to the implementation loaded from a plugin,
 * and prepare must run first. Orientation takes TTSDKV2.ORIENTATION_PORTRAIT (1) or
 * ORIENTATION_LANDSCAPE (2).
 */
public interface ITTSDKV2 {
    /**
     * 准备sdk，初始化配置文件和匹配插件，要求在application对象初始化的时候加载
     *
     * @param context ApplicationContext
     */
    void prepare(Context context);

    /**
     * @param context    Activity,上下文
     * @param info       游戏配置信息
     * @param isDebug    是否是调试版本
     * @param orientation 横屏/竖屏
     * @param callback 初始化结果回调
     */
    void init(Activity context, GameInfo info, boolean isDebug, int orientation, SdkCallback<String> callback);

    void uninit(Context context, SdkCallback<String> callback);

    void login(Activity activity, SdkCallback<String> callback);

    void setLogoutListener(SdkCallback<String> callback);

    void logout(Activity activity);

    /**
     * 显示悬浮框
     */
    void showFloatView(Activity activity);

    /**
     * 隐藏悬浮框
     */
    void hideFloatView(Activity activity);

    /**
     * 游戏支付接口
     */
    void pay(Activity activity, PayInfo payInfo ,SdkCallback<String> callback);


    boolean isLogin();

    String getGameId();

    String getUid();

    String getSession();

    /**
     * 提交游戏角色信息
     * @param context
     * @param serverId 服务器id
     * @param roleId 角色Id
     * @param roleName 角色名称
     * @param roleLevel 等级
     * @param expansion 扩展字符串，选填
     */
    void submitGameRoleInfo(Activity context, String serverId, String roleId, String roleName, int roleLevel, String expansion);

    /**
     * 提交游戏相关数据：渠道，应用，版本，设备等
     * @param context
     * @param map
     */
    void submitExtendData(Activity context, Map<String, String> map);


    //====================================生命周期

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions,
                                    int[] grantResults);

    /**
     * The host activity should forward each of its lifecycle callbacks to the matching method
     * here.
     */
    void onCreate(Activity context);

    void onRestart(Activity context);

    void onResume(Activity context);

    void onPause(Activity context);

    void onStop(Activity context);

    void onDestroy(Activity context);

    void onNewIntent(Intent intent);


}
