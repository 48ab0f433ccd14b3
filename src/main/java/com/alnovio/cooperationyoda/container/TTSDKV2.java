package com.alnovio.cooperationyoda.container;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alnovio.cooperationyoda.container.bean.GameInfo;
import com.alnovio.cooperationyoda.container.bean.PayInfo;
import com.alnovio.cooperationyoda.container.exception.SDKException;
import com.alnovio.cooperationyoda.container.util.log.Logger;
import com.alnovio.cooperationyoda.internal.OpenPlugin;
import com.alnovio.cooperationyoda.internal.Plugin;
import com.alnovio.cooperationyoda.internal.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the process-wide front for an SDK whose real implementation lives in a plugin. prepare
 * loads that plugin off the main thread, creates the class its config names as the entry, and
 * stores it in sdkImpl. Calls routed through waitSdkValid run at once if sdkImpl is set; otherwise
 * they are queued in waitList and replayed in call order once loading finishes. Every other call
 * forwards to sdkImpl directly.
 */
public class TTSDKV2 implements ITTSDKV2 {
    private static final String TAG = "TTSDK";



    /**
     * Package id of the plugin whose config supplies the implementation class. When PluginManager
     * has no plugin under this id, prepare throws SDKException.
     */
    private static final String DEFAULT_PLUGIN_PACKAGEID = "com.yiyou.happy.core";

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    private static TTSDKV2 instance;
    /**
     * Deferred calls waiting for sdkImpl, kept in the order they were queued and cleared after
     * they are replayed.
     */
    List<Wait> waitList  = new ArrayList<>();
    /**
     * Null until prepare's onPostExecute loads the plugin; it is written only while holding the
     * lock on this instance.
     */
    private ITTSDKV2 sdkImpl;

    private TTSDKV2() {}
    static {
        // Created eagerly when the class loads, so getInstance needs no locking.
        instance = new TTSDKV2();
    }

    /**
     * A Wait that finds sdkImpl already set runs on the caller's thread. A queued Wait runs later
     * on the main thread, inside onPostExecute.
     */
    private void waitSdkValid(Wait wait) {
        synchronized (this) {
            if (sdkImpl != null) {
                wait.onValid(sdkImpl);
            } else {
                synchronized (waitList) {
                    waitList.add(wait);
                }
            }
        }
    }

    public static TTSDKV2 getInstance() {
        return instance;
    }

    /**
     * Must be given the Application, otherwise SDKException is thrown. Loading is asynchronous, so
     * init, uninit, login, setLogoutListener, logout, onCreate and onResume may be called before
     * it finishes.
     */
    @Override
    public void prepare(final Context context) {
        Logger.d(TAG, "prepare: ");
        if (context instanceof Application) {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The first preparation pass runs on a background thread.
                    OpenPlugin.prepare(context, false);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread; preparation is repeated here before
                    // the plugin is looked up.
                    OpenPlugin.prepare(context, false);
                    Plugin plugin = PluginManager.getInstance().getPlugin(DEFAULT_PLUGIN_PACKAGEID);
                    if (plugin != null) {
                        // Uses the same lock as waitSdkValid. A Wait therefore either sees sdkImpl
                        // set, or is already in waitList before the list is drained, so no queued
                        // call is skipped.
                        synchronized (TTSDKV2.this) {
                            try {
                                // The class name comes from the plugin config's getEnter value and
                                // is loaded through the plugin's own class loader with its no-arg
                                // constructor. A class that does not implement ITTSDKV2 fails the
                                // cast, and that failure is rethrown as SDKException.
                                sdkImpl = (ITTSDKV2) plugin.getClassLoader().loadClass(plugin.getConfig().getEnter()).newInstance();
                            } catch (Exception e) {
                                throw new SDKException(e);
                            }
                            // The implementation's prepare runs before any queued call is
                            // replayed. For example, queued init then login run after prepare, in
                            // that order.
                            sdkImpl.prepare(context);

                            for (Wait wait : waitList) {
                                wait.onValid(sdkImpl);
                            }
                            waitList.clear();

                        }
                    }else{
                        // Thrown from onPostExecute on the main thread, not to the code that
                        // called prepare.
                        throw new SDKException("plugin content is null");
                    }

                }
            }.execute();


        } else {
            // Thrown synchronously, before any background work starts.
            throw new SDKException("must call sdk prepare in application");
        }
    }

    @Override
    public void init(@NonNull final Activity context, final GameInfo info, final boolean isDebug, final int orientation, final SdkCallback<String> callback) {
        Logger.d(TAG, "init: ");
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                // A null info is replaced by a default GameInfo, so the implementation never
                // receives null.
                sdkImpl.init(context, info != null ? info : new GameInfo(), isDebug, orientation,callback);
            }
        });
    }

    @Override
    public void uninit(final Context context, final SdkCallback<String> callback) {
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                sdkImpl.uninit(context, callback);
            }
        });
    }


    @Override
    public void login(final Activity activity, final SdkCallback<String> callback) {
        Logger.d(TAG, "login:");
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                sdkImpl.login(activity, callback);
            }
        });
    }

    @Override
    public void setLogoutListener(final SdkCallback<String> callback) {
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                sdkImpl.setLogoutListener(callback);
            }
        });
    }

    @Override
    public void logout(final Activity activity) {
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                sdkImpl.logout(activity);
            }
        });
    }

    /**
     * From here on, calls other than onCreate and onResume go straight to sdkImpl with no queue,
     * so they must only come after prepare has finished loading the implementation.
     */
    @Override
    public void showFloatView(Activity activity) {
        sdkImpl.showFloatView(activity);
    }

    @Override
    public void hideFloatView(Activity activity) {
        sdkImpl.hideFloatView(activity);
    }


    @Override
    public void pay(Activity activity, PayInfo payInfo, SdkCallback<String> callback) {
        sdkImpl.pay(activity,payInfo,callback);
    }


    @Override
    public boolean isLogin() {
        return sdkImpl.isLogin();
    }

    @Override
    public String getGameId() {
        return sdkImpl.getGameId();
    }

    @Override
    public String getUid() {
        return sdkImpl.getUid();
    }

    @Override
    public String getSession() {
        return sdkImpl.getSession();
    }

    @Override
    public void submitGameRoleInfo(Activity activity, String serverName, String roleID, String roleName, int roleLevel, String exInfo) {
        sdkImpl.submitGameRoleInfo(activity, serverName, roleID, roleName, roleLevel, exInfo);
    }

    @Override
    public void submitExtendData(Activity activity, Map<String, String> params) {
        sdkImpl.submitExtendData(activity, params);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(final Activity activity) {
        // Queued like init, so an activity created while prepare is still loading gets its
        // onCreate replayed later.
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                sdkImpl.onCreate(activity);
            }
        });
    }

    @Override
    public void onRestart(Activity activity) {
        sdkImpl.onRestart(activity);
    }

    @Override
    public void onResume(final Activity activity) {
        // Queued for the same reason as onCreate. A resume that arrives before loading completes
        // is replayed after the queued onCreate.
        waitSdkValid(new Wait() {
            @Override
            public void onValid(ITTSDKV2 sdkImpl) {
                sdkImpl.onResume(activity);
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        sdkImpl.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        sdkImpl.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        sdkImpl.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        sdkImpl.onNewIntent(intent);
    }

    /**
     * One deferred call against the loaded implementation; onValid receives the sdkImpl instance
     * that was set by prepare.
     */
    interface Wait {
        void onValid(ITTSDKV2 sdkImpl);
    }
}
