/*
 * Resolves the paths inside one version folder, named by config.getVersion() under the plugin's
 * folder. These are config.json, the apk named by config.getName(), and the lib folder that Plugin
 * hands to DexClassLoader as the native library path.
 */
package com.alnovio.cooperationyoda.container.bean;

import java.io.File;

/**
 * One installed version of a plugin: its folder holds the config JSON, the apk and its lib folder.
 */
public class PluginVersion {

    static final String CONFIG_FILE = "config.json";

    private final PluginConfig config;
    private final File dir;

    public PluginVersion(PluginDir pluginDir, PluginConfig config) {
        this.config = config;
        // The folder is fixed here from the config's version string.
        this.dir = new File(pluginDir.getDir(), config.getVersion());
    }

    public PluginConfig getConfig() {
        return config;
    }

    public File configFile() {
        return new File(dir, CONFIG_FILE);
    }

    public File getApk() {
        return new File(dir, config.getName());
    }

    public String getApkPath() {
        return getApk().getAbsolutePath();
    }

    public File getlibDir() {
        return new File(dir, "lib");
    }
}
