/*
 * Keeps the loaded plugins in a map keyed by package id and answers class loader, resource and
 * theme lookups from it. loadPlugin asks VersionManager which installed version to use and
 * replaces any earlier entry. lazyLoad searches every plugin folder for a package id, and execute
 * loads a plugin, instantiates its entry class and installs what that class reports. init must run
 * first, because every path is built from the stored context.
 */
package com.alnovio.cooperationyoda.internal;

import android.content.Context;
import android.content.res.Resources;

import com.alnovio.cooperationyoda.container.LazyPluginApi;
import com.alnovio.cooperationyoda.container.bean.PluginConfig;
import com.alnovio.cooperationyoda.container.bean.PluginDir;
import com.alnovio.cooperationyoda.container.bean.PluginVersion;
import com.alnovio.cooperationyoda.container.exception.SDKException;
import com.alnovio.cooperationyoda.container.util.log.Logger;
import com.alnovio.cooperationyoda.internal.util.InstallUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded plugins, by package id.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";
    private static final PluginManager instance = new PluginManager();

    /**
     * A concurrent map, so loads and lookups from different threads need no extra locking.
     */
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    /**
     * The application context set by init; every PluginDir below is built from it.
     */
    private Context context;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return instance;
    }

    void init(Context context) {
        this.context = context;
    }

    /** Loads the installed version that VersionManager chooses for this plugin. */
    Plugin loadPlugin(PluginConfig config) {
        // The plugin folder is named by config.getName(), the apk file name, not by the package
        // id.
        PluginVersion version = VersionManager.getInstance().chooseVersion(new PluginDir(context, config.getName()));
        if (version == null) {
            Logger.e(TAG, config.getPackageId() + " is not installed");
            return null;
        }
        Plugin plugin = new Plugin(context, version);
        // Putting under the same id replaces the previous Plugin, so a reload switches later
        // lookups to the new class loader.
        plugins.put(config.getPackageId(), plugin);
        return plugin;
    }

    public Plugin getPlugin(String packageId) {
        // ConcurrentHashMap rejects null keys, hence the explicit null check.
        return packageId == null ? null : plugins.get(packageId);
    }

    public ClassLoader getClassLoader(String packageId) {
        Plugin plugin = getPlugin(packageId);
        return plugin == null ? null : plugin.getClassLoader();
    }

    public Resources getResource(String packageId) {
        Plugin plugin = getPlugin(packageId);
        return plugin == null ? null : plugin.getResources();
    }

    public Resources.Theme getTheme(String packageId) {
        Plugin plugin = getPlugin(packageId);
        return plugin == null ? null : plugin.getTheme();
    }

    /** Loads an installed plugin that is not loaded yet. */
    public void lazyLoad(String packageId) {
        if (getPlugin(packageId) != null) {
            return;
        }
        File[] dirs = PluginDir.root(context).listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            // Folders are named by apk name, so each folder's chosen version is read to compare
            // package ids; the first match is loaded.
            PluginVersion version = VersionManager.getInstance().chooseVersion(new PluginDir(context, dir.getName()));
            if (version != null && packageId.equals(version.getConfig().getPackageId())) {
                loadPlugin(version.getConfig());
                return;
            }
        }
        Logger.e(TAG, "lazyLoad: " + packageId + " is not installed");
    }

    /**
     * Creates the plugin's class entrance as a LazyPluginApi and runs it; each configuration that it
     * reports is installed and loaded.
     */
    public void execute(String packageId, String entrance) {
        lazyLoad(packageId);
        Plugin plugin = getPlugin(packageId);
        if (plugin == null) {
            throw new SDKException("plugin " + packageId + " is not installed");
        }
        LazyPluginApi api;
        try {
            // The class must resolve through the plugin's loader, have an accessible no-argument
            // constructor and implement LazyPluginApi. Any failure, including the cast, becomes an
            // SDKException.
            api = (LazyPluginApi) plugin.getClassLoader().loadClass(entrance).newInstance();
        } catch (Exception e) {
            throw new SDKException(e);
        }
        api.init(context);
        api.doWork(new LazyPluginApi.Callback() {
            @Override
            public void done(List<PluginConfig> payloads) {
                for (PluginConfig config : payloads) {
                    InstallUtil.installPlugin(context, config);
                    loadPlugin(config);
                }
            }
        });
    }

    public void unloadPlugin(String packageId) {
        // Only drops the map entry; the files on disk are left as they are.
        plugins.remove(packageId);
    }
}
