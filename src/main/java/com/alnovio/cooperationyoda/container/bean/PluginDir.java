/*
 * Maps a plugin name to its folder under files/plugins and finds the versions inside it.
 * getPluginVersion reads a version's config.json back into a PluginConfig and wraps it in a
 * PluginVersion. listVesion reports every subfolder as a version, and deleteVersion removes one
 * version recursively. The properties file from configFile sits beside the version folders, and
 * listVesion skips it because it is not a directory.
 */
package com.alnovio.cooperationyoda.container.bean;

import android.content.Context;

import com.alnovio.cooperationyoda.container.util.FileUtils;
import com.google.gsonyoda.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plugin's folder in app storage: a properties file with its version state, and one folder per
 * installed version.
 */
public class PluginDir {

    private final String name;
    private final File dir;

    public PluginDir(Context context, String name) {
        this.name = name;
        this.dir = new File(root(context), name);
    }

    /** The folder that holds every plugin's folder. */
    public static File root(Context context) {
        return new File(context.getFilesDir(), "plugins");
    }

    public String getName() {
        return name;
    }

    public File getDir() {
        return dir;
    }

    public File configFile() {
        return new File(dir, "plugin.properties");
    }

    /**
     * The version as installed, read from its JSON; null when that version is not installed.
     */
    public PluginVersion getPluginVersion(String version) {
        if (version == null) {
            return null;
        }
        // Reads "<dir>/<version>/config.json"; a missing or unreadable file makes readFile2String
        // return null, which is passed on as null.
        File json = new File(new File(dir, version), PluginVersion.CONFIG_FILE);
        String text = FileUtils.readFile2String(json);
        if (text == null) {
            return null;
        }
        return new PluginVersion(this, new Gson().fromJson(text, PluginConfig.class));
    }

    public List<String> listVesion() {
        List<String> versions = new ArrayList<>();
        // listFiles gives null when the folder is missing, so a plugin that was never installed
        // yields an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    versions.add(file.getName());
                }
            }
        }
        return versions;
    }

    public boolean deleteVersion(String version) {
        // Refuses an empty version, which would resolve to the plugin folder itself and take every
        // version with it.
        if (version == null || version.isEmpty()) {
            return false;
        }
        return FileUtils.delete(new File(dir, version));
    }
}
