/*
 * Builds the runtime pieces of one plugin version when it is constructed. It makes a
 * DexClassLoader over the apk, with the version's lib folder as the native path. It also parses
 * the apk's package info into a Resources and a Theme. Resource setup is best-effort, so a plugin
 * can load with null resources and theme and still give out classes.
 */
package com.alnovio.cooperationyoda.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.alnovio.cooperationyoda.container.bean.PluginConfig;
import com.alnovio.cooperationyoda.container.bean.PluginVersion;
import com.alnovio.cooperationyoda.container.util.log.Logger;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin: a class loader over the chosen version's apk, whose parent is the host's loader,
 * and the apk's Resources and Theme where the apk has them.
 */
public class Plugin {

    private static final String TAG = "Plugin";

    private final PluginConfig config;
    private final ClassLoader classLoader;
    private Resources resources;
    private Resources.Theme theme;

    public Plugin(Context context, PluginVersion version) {
        this.config = version.getConfig();
        // A null optimized-directory argument leaves the dex output location to the platform. The
        // host's loader is the parent, so host classes resolve before the apk's own.
        this.classLoader = new DexClassLoader(version.getApkPath(), null,
                version.getlibDir().getAbsolutePath(), Plugin.class.getClassLoader());
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(version.getApkPath(), 0);
            if (info != null) {
                // Points the application info at the apk file so that getResourcesForApplication
                // reads resources from it.
                info.applicationInfo.sourceDir = version.getApkPath();
                info.applicationInfo.publicSourceDir = version.getApkPath();
                resources = pm.getResourcesForApplication(info.applicationInfo);
                theme = resources.newTheme();
                // Applies the apk's application theme on top of the new theme, forcing its values.
                theme.applyStyle(info.applicationInfo.theme, true);
            }
        } catch (Exception e) {
            Logger.e(TAG, config.getPackageId() + " has no resources: " + e);
        }
    }

    public PluginConfig getConfig() {
        return config;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Resources getResources() {
        return resources;
    }

    public Resources.Theme getTheme() {
        return theme;
    }
}
