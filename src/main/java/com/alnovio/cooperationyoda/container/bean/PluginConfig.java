/*
 * Holds one plugin entry as Gson fills it, both from the plugin list in assets and from each
 * version's config.json. It has no setters, so only deserialization sets the fields, and the
 * getters read them.
 */
package com.alnovio.cooperationyoda.container.bean;

/**
 * One plugin as the plugin list in assets describes it; written to each version's folder as JSON.
 */
public class PluginConfig {
    /** The apk's file name in assets. */
    private String name;
    private String packageId;
    /**
     * Names the version folder under the plugin's folder; PluginVersion builds every path from it.
     */
    private String version;
    private boolean base;
    private String assetsPath;
    private boolean hasSoLib;
    /** The entry class inside the plugin. */
    private String enter;

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getVersion() {
        return version;
    }

    public boolean isBase() {
        return base;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public boolean isHasSoLib() {
        return hasSoLib;
    }

    public String getEnter() {
        return enter;
    }
}
