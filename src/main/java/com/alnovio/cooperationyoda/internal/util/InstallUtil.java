/*
 * Installs a plugin bundled in the app's assets into its plugin directory. installPlugin records
 * the plugin's version and base flag through VersionManager and writes the plugin config as JSON.
 * It then compares the build number in the bundled .build asset with the one saved beside the
 * installed apk, and copies the apk only when the bundled number is greater. A successful copy
 * also saves the .build file, and native libraries are released when the plugin has them. The
 * build-time helpers read the first line of a stream as an integer and return 0 on any failure.
 */
package com.alnovio.cooperationyoda.internal.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gsonyoda.Gson;
import com.alnovio.cooperationyoda.container.bean.PluginConfig;
import com.alnovio.cooperationyoda.container.bean.PluginDir;
import com.alnovio.cooperationyoda.container.bean.PluginVersion;
import com.alnovio.cooperationyoda.container.util.FileUtils;
import com.alnovio.cooperationyoda.container.util.SoLibUtil;
import com.alnovio.cooperationyoda.container.util.log.Logger;
import com.alnovio.cooperationyoda.internal.VersionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InstallUtil {

    private static final String TAG = "InstallUtil";

    /**
     * A missing asset or an unreadable number yields 0; the stream is closed by the
     * try-with-resources block.
     */
    public static int getCurrPackageBuildTime(Context context, String buildFileName) {
        int buildTime = 0;
        try {
            AssetManager am = context.getAssets();
            try (InputStream in = am.open(buildFileName)) {
                buildTime = getBuildTime(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildTime;
    }

    /**
     * A missing file yields 0, so on a first install any positive bundled build number counts as
     * newer.
     */
    public static int getOldBuildTime(Context context, String buildFilePath) {
        int buildTime = 0;
        File file = new File(buildFilePath);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                buildTime = getBuildTime(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buildTime;
    }

    /**
     * Only the first line is parsed. A first line of 1052 gives 1052, while an empty stream, an
     * empty line or non-numeric text ends in 0.
     */
    public static int getBuildTime(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String buildTime = reader.readLine();
            if (buildTime.length() > 0) {
                return Integer.parseInt(buildTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean installPlugin(Context context, PluginConfig plugin) {
        String pluginName = plugin.getName();
        PluginDir baseDir = new PluginDir(context,pluginName);
        //安装后 写入当前版本
        String currentVersion=plugin.getVersion();
        Logger.d(TAG,"set currentVersion=  " + currentVersion);

        // Nothing is written when this version is empty or already current.
        VersionManager.getInstance().writeCurVersion(baseDir, currentVersion);
        VersionManager.getInstance().writeIsBasePlugin(baseDir,plugin.isBase());

        Gson gson = new Gson();
        PluginVersion apk = new PluginVersion(baseDir, plugin);
        String json = gson.toJson(plugin);
        // The JSON config is rewritten on every install, even when the apk copy is skipped below.
        FileUtils.writeString2File(apk.configFile(),json);

        String assetsPath = plugin.getAssetsPath();
        // assetsPath is joined directly with no separator, so it must end with one: plugins/ and
        // a.apk give plugins/a.apk.
        String assetFile = assetsPath == null ? pluginName : assetsPath+ pluginName;
        Logger.d(TAG,"assetFile== "+assetFile);

        // Every .apk in the path is replaced, so plugins/a.apk becomes plugins/a.build.
        String currPackageBuildPath = assetFile.replace(".apk", ".build");

        int currPackageBuildTime = getCurrPackageBuildTime(context, currPackageBuildPath);

        String oldPackageBuildPath = apk.getApkPath().replace(".apk", ".build");
        int oldBuildTime = getOldBuildTime(context, oldPackageBuildPath);

        // Equal numbers also skip the copy. This includes 0 against 0 when both .build files are
        // missing or unreadable, and true is then returned without looking at the apk on disk.
        if (currPackageBuildTime <= oldBuildTime) {
            Logger.d(TAG,"installPlugin: package is the same "+ "currPackageBuildTime="+currPackageBuildTime+"oldBuildTime="+oldBuildTime+" ");
            return true;
        }else{
            Logger.d(TAG,"installPlugin: need copy package "+ "currPackageBuildTime="+currPackageBuildTime+"oldBuildTime="+oldBuildTime+" ");
        }

        // The build file is copied only after the apk copied, so the next install compares against
        // this package's number, or copies again after a failed copy.
        boolean result = FileUtils.copyFile4Assets(context, assetFile, apk.getApk());

        //write buildfile
        if (result) {
            FileUtils.copyFile4Assets(context, currPackageBuildPath, new File(oldPackageBuildPath));
        }

        if (plugin.isHasSoLib()) {
            // The native libraries are released even when the copy failed, because release runs
            // before the && check; result stays false if either step fails.
            result = SoLibUtil.releaseSoFile(context, apk.getApk(), apk.getlibDir()) && result;
        }
        return result;
    }
}
