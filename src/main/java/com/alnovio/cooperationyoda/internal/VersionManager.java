/*
 * Tracks which version of each plugin directory is active, storing the current and previous
 * version names in that directory's config file and caching the current one in memory by directory
 * name. Reads go through getCurVersion, which fills the cache from the file on first use;
 * writeCurVersion and rollback change file and cache together. updateCurVersion saves the replaced
 * version as oldVersion so that rollback can return to it, and it prunes a version once more than
 * two exist. The same file holds a flag that marks base dependency plugins.
 */
package com.alnovio.cooperationyoda.internal;

import android.text.TextUtils;

import com.alnovio.cooperationyoda.container.bean.PluginDir;
import com.alnovio.cooperationyoda.container.bean.PluginVersion;
import com.alnovio.cooperationyoda.container.util.PropertiesUtil;
import com.alnovio.cooperationyoda.container.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class VersionManager {

    public static final String CURRENT_VERSION = "currentVersion";
    public static final String OLD_VERSION = "oldVersion";
    public static final String IS_BASE_PLUGIN = "is_base_plugin";
    private static final String TAG = "VersionManager";
    public  static final String BASE_PLUGIN = "0";  //  基础依赖插件
    public  static final String OTHER_PLUGIN = "1"; //  其他插件

    /**
     * Kept per plugin directory, by its name, so that each plugin reads back its own version.
     */
    private final Map<String, String> mCurrentVersions = new HashMap<>();  //缓存当前版本

    private VersionManager() {

    }

    private static VersionManager instance;

    /**
     * The instance is created lazily under a class lock; after close, the next call builds a fresh
     * instance whose cache is empty.
     */
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public PluginVersion chooseVersion(PluginDir baseDir) {
        // The name comes from the cache or the config file, and the directory turns it into the
        // matching PluginVersion.
        String currentVersion = getCurVersion(baseDir);

        Logger.d(TAG,"get currentVersion=  " + currentVersion);

        return baseDir.getPluginVersion(currentVersion);
    }


    /**
     * 得到当前版本
     *
     * @param baseDir 上级目录
     */
    public String getCurVersion(PluginDir baseDir) {
        // An empty or missing cached value falls through to the config file, so an empty entry is
        // read from disk again on each call.
        if (!TextUtils.isEmpty(mCurrentVersions.get(baseDir.getName()))) {   //优先使用缓存的版本
            return mCurrentVersions.get(baseDir.getName());
        }
        String version = PropertiesUtil.getProperties(baseDir.configFile(), CURRENT_VERSION);
        // The value from the file is cached as it is, even when it is empty.
        mCurrentVersions.put(baseDir.getName(), version);
        return version;
    }

    /**
     * 写入当前版本号
     */
    public void writeCurVersion(PluginDir baseDir, String version) {
        // Skips the write for an empty version or one that is already current; the getCurVersion
        // call also loads the cache for this directory.
        if (TextUtils.isEmpty(version) || version.equals(getCurVersion(baseDir))) {
            return;
        }
        PropertiesUtil.setProperties(baseDir.configFile(), VersionManager.CURRENT_VERSION, version);

        mCurrentVersions.put(baseDir.getName(), version);  //缓存当前版本
    }


    /**
     * 更新版本
     */
    public void updateCurVersion(PluginDir baseDir, String newVersion) {
        if (TextUtils.isEmpty(newVersion)) {
            Logger.i(TAG,"updateCurVersion newVersion is empty");
            return;
        }
        // Example: versions 1, 2 and 3 are on disk, the current one is 2 and the old one is 1. The
        // count of 3 is over two, so version 1 is deleted; then 3 becomes current and 2 becomes
        // old.
        if (baseDir.listVesion().size() > 2) { // 删除更早的版本
            String oldversion = PropertiesUtil.getProperties(baseDir.configFile(), OLD_VERSION);
            if (TextUtils.isEmpty(oldversion)) {
                Logger.e(TAG," oldVersion is empty can not delete");
            }
            boolean res = baseDir.deleteVersion(oldversion);
            Logger.i(TAG,"updateCurVersion: delete old version  " + res);
        }


        //把原来的版本当做oldversion
        String originVersion = getCurVersion(baseDir);
        // 更新当前版本
        writeCurVersion(baseDir, newVersion);
        // 将原来版本写入 oldversion，供回滚时使用
        PropertiesUtil.setProperties(baseDir.configFile(), OLD_VERSION, originVersion);

    }


    /**
     * rollback方法，回滚插件方法
     */

    public void rollback(PluginDir baseDir) {

        // Only the single stored oldVersion is available, so rollback goes back one step at most.
        String oldversion = PropertiesUtil.getProperties(baseDir.configFile(), OLD_VERSION);

        if (TextUtils.isEmpty(oldversion)) {
            Logger.e(TAG,"rollback: local only one version " + baseDir.getName());
            return;
        }
        // After the switch, oldVersion is cleared, so a second rollback in a row finds it empty
        // and changes nothing.
        mCurrentVersions.put(baseDir.getName(), oldversion);
        PropertiesUtil.setProperties(baseDir.configFile(), VersionManager.CURRENT_VERSION, oldversion);

        PropertiesUtil.setProperties(baseDir.configFile(), OLD_VERSION, "");


    }

    /**
     *  写入是否是基础依赖插件
     */
    public void writeIsBasePlugin(PluginDir baseDir,boolean isBase){
        // Stored as the string 0 for a base plugin and 1 for any other.
        PropertiesUtil.setProperties(baseDir.configFile(), VersionManager.IS_BASE_PLUGIN, isBase ? BASE_PLUGIN : OTHER_PLUGIN);
    }

    /**
     *  是否是基础依赖插件
     */
    public boolean isBasePlugin(PluginDir baseDir) {
        String basePlugin = PropertiesUtil.getProperties(baseDir.configFile(), IS_BASE_PLUGIN);
        // Any stored value other than 0, including a missing one, counts as not base.
        if (BASE_PLUGIN.equals(basePlugin)) {
            return true;
        }
        return false;
    }


    public void close() {
        // Only the static reference is cleared; references already obtained keep their own
        // instance and cache.
        instance = null;
    }
}
