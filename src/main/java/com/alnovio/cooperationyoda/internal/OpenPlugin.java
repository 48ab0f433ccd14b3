/*
 * prepare installs each plugin listed in assets and loads the base ones into PluginManager.
 * preparedFor records the last application context, so a repeat call returns early unless force is
 * set. The crash handler is set up only when the context changes. readPluginList turns the asset
 * JSON into configs.
 */
package com.alnovio.cooperationyoda.internal;

import android.content.Context;

import com.alnovio.cooperationyoda.container.bean.PluginConfig;
import com.alnovio.cooperationyoda.container.util.FileUtils;
import com.alnovio.cooperationyoda.container.util.log.Logger;
import com.alnovio.cooperationyoda.internal.util.InstallUtil;
import com.google.gsonyoda.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Prepares the container: starts the crash logger, installs every plugin of the plugin list in
 * assets and loads the base ones. Later calls for the same application do nothing unless forced.
 */
public class OpenPlugin {

    private static final String TAG = "OpenPlugin";
    /** The plugin list in assets: a JSON array of PluginConfig. */
    public static final String PLUGIN_LIST = "plugins.json";

    /**
     * Read and written only inside synchronized prepare, so the class lock guards it.
     */
    private static Context preparedFor;

    public static synchronized void prepare(Context context, boolean force) {
        // The application context is compared, so calls from different activities of one app count
        // as the same.
        Context app = context.getApplicationContext();
        if (app == preparedFor && !force) {
            return;
        }
        if (app != preparedFor) {
            new SDKExceptionHandler(app).init();
        }
        preparedFor = app;
        // PluginManager needs its context before loadPlugin can build PluginDir paths from it.
        PluginManager.getInstance().init(app);
        for (PluginConfig config : readPluginList(app)) {
            InstallUtil.installPlugin(app, config);
            if (config.isBase()) {
                PluginManager.getInstance().loadPlugin(config);
            }
        }
    }

    public static PluginConfig[] readPluginList(Context context) {
        try (InputStream in = context.getAssets().open(PLUGIN_LIST)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            // The list is decoded as UTF-8; a missing asset is logged and gives an empty array, so
            // prepare installs nothing.
            return new Gson().fromJson(out.toString(StandardCharsets.UTF_8.name()), PluginConfig[].class);
        } catch (IOException e) {
            Logger.e(TAG, "no plugin list: " + e);
            return new PluginConfig[0];
        }
    }
}
