/*
 * Robolectric tests of the plugin container behind the TTSDKV2 facade. They cover install and load
 * on prepare, calls queued before loading, callback chains, version records, lazy loading, proxied
 * plugin activities and the daily crash log. The facade and VersionManager are process-wide, so a
 * @Before step resets them for every test. Callbacks record "name:code" in one synchronized list;
 * tests use waitFor on its size before asserting the order of its entries.
 */
package com.alnovio.cooperationyoda;

import static com.zalnelin.shouyoutestgp.GameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.alnovio.cooperationyoda.container.InvokeLazyPluginApiImpl;
import com.alnovio.cooperationyoda.container.PluginBaseActivity;
import com.alnovio.cooperationyoda.container.PluginProxyActivity;
import com.alnovio.cooperationyoda.container.SdkCallback;
import com.alnovio.cooperationyoda.container.TTSDKV2;
import com.alnovio.cooperationyoda.container.bean.GameInfo;
import com.alnovio.cooperationyoda.container.bean.PluginConfig;
import com.alnovio.cooperationyoda.container.bean.PluginDir;
import com.alnovio.cooperationyoda.container.bean.PluginVersion;
import com.alnovio.cooperationyoda.container.exception.SDKException;
import com.alnovio.cooperationyoda.container.util.PropertiesUtil;
import com.alnovio.cooperationyoda.container.util.SoLibUtil;
import com.alnovio.cooperationyoda.internal.OpenPlugin;
import com.alnovio.cooperationyoda.internal.PluginManager;
import com.alnovio.cooperationyoda.internal.SDKExceptionHandler;
import com.alnovio.cooperationyoda.internal.VersionManager;
import com.alnovio.cooperationyoda.internal.util.InstallUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginContainerTest {

    /**
     * The package id of the bundled core plugin; tests look the plugin up by this id.
     */
    private static final String ID = "com.yiyou.happy.core";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks and crash handlers add entries from other threads.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /** A plugin activity, as plugin code would write one. */
    public static class CoreActivity extends PluginBaseActivity {
        /**
         * Returning ID ties this activity to the core plugin, whose class loader it then uses.
         */
        @Override
        protected String getPackageId() {
            return ID;
        }
    }

    @Before
    public void freshContainer() throws Exception {
        // VersionManager is shared across tests like the facade, so it is closed before each one.
        VersionManager.getInstance().close();
        // The facade is a process-wide singleton: each test starts before its plugin has loaded.
        Field sdkImpl = TTSDKV2.class.getDeclaredField("sdkImpl");
        // The field is private, so reflection must make it accessible before it can be cleared.
        sdkImpl.setAccessible(true);
        sdkImpl.set(TTSDKV2.getInstance(), null);
    }

    /**
     * Records "name:code" for every result. handled is what onResult returns; false lets older
     * callbacks in a chain run as well.
     */
    private SdkCallback<String> callback(final String name, final boolean handled) {
        return new SdkCallback<String>() {
            @Override
            protected boolean onResult(int code, String result) {
                results.add(name + ":" + code);
                return handled;
            }
        };
    }

    /** The README's example: prepare from the Application, then init and login. */
    private Activity prepareThenInitAndLogin() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TTSDKV2.getInstance().prepare(app);
        // The host activity forwards its lifecycle as it starts, before the plugin has loaded.
        TTSDKV2.getInstance().onCreate(activity);
        TTSDKV2.getInstance().onResume(activity);
        TTSDKV2.getInstance().init(activity, new GameInfo(), false, TTSDKV2.ORIENTATION_LANDSCAPE, callback("init", true));
        TTSDKV2.getInstance().setLogoutListener(callback("logout", true));
        // Every call so far was made before the plugin loaded, so the list stays empty until
        // prepare has installed and loaded it.
        TTSDKV2.getInstance().login(activity, callback("login", true));
        // Two entries mean both queued calls, init and login, have run.
        waitFor(() -> results.size() == 2);
        return activity;
    }

    @Test
    public void prepareInstallsLoadsAndRunsQueuedCallsInOrder() throws Exception {
        Activity activity = prepareThenInitAndLogin();
        TTSDKV2.getInstance().logout(activity);
        // Code 0 for all three; logout's entry is already present without waiting, because the
        // plugin has loaded.
        assertEquals(Arrays.asList("init:0", "login:0", "logout:0"), results);
        assertFalse(TTSDKV2.getInstance().isLogin());
        TTSDKV2.getInstance().login(activity, callback("login", true));
        // With the plugin loaded, login completes before returning, so isLogin and getUid can be
        // checked at once.
        assertTrue(TTSDKV2.getInstance().isLogin());
        assertNotNull(TTSDKV2.getInstance().getUid());
        TTSDKV2.getInstance().pay(activity, null, callback("pay", true));
        // pay with null details reports code 1 as the newest entry.
        assertEquals("pay:1", results.get(results.size() - 1));

        PluginDir dir = new PluginDir(app, "happy_core.apk");
        // After the first install the plugin's config file records "1" as the current version.
        assertEquals("1", PropertiesUtil.getProperties(dir.configFile(), VersionManager.CURRENT_VERSION));
        assertTrue(VersionManager.getInstance().isBasePlugin(dir));
        PluginVersion version = dir.getPluginVersion("1");
        assertEquals(ID, version.getConfig().getPackageId());
        // Version 1's apk exists, together with a .build file of the same name beside it.
        assertTrue(version.getApk().exists());
        assertTrue(new File(version.getApkPath().replace(".apk", ".build")).exists());
        // A second prepare, this time from an activity, must throw SDKException.
        try {
            TTSDKV2.getInstance().prepare(activity);
            fail();
        } catch (SDKException expected) {
        }
    }

    @Test
    public void aCallFromAnotherThreadWaitsForTheQueuedCalls() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TTSDKV2.getInstance().prepare(app);
        TTSDKV2.getInstance().init(activity, new GameInfo(), false, TTSDKV2.ORIENTATION_LANDSCAPE, new SdkCallback<String>() {
            @Override
            protected boolean onResult(int code, String result) {
                results.add("init:" + code);
                // Started from inside init's callback while the queued main-thread login is still
                // pending; the join waits at most 300 ms.
                Thread worker = new Thread(() -> TTSDKV2.getInstance().login(activity, callback("worker", true)));
                worker.start();
                try {
                    worker.join(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        });
        TTSDKV2.getInstance().login(activity, callback("login", true));
        waitFor(() -> results.size() == 3);
        // The worker's login ran only after the queued login, even though it was called while init
        // was still being handled.
        assertEquals(Arrays.asList("init:0", "login:0", "worker:0"), results);
    }

    @Test
    public void chainedCallbacksRunNewestFirstUntilOneHandles() {
        SdkCallback<String> own = callback("own", false);
        // Each setCallback adds a newer link in front of the older ones and the owner.
        own.setCallback(callback("first", false));
        own.setCallback(callback("second", false));
        own.onCallback(3, "x");
        assertEquals(Arrays.asList("second:3", "first:3", "own:3"), results);
        results.clear();
        // third becomes the newest link and returns true, so the chain stops there: first, second
        // and own never see code 4.
        own.setCallback(callback("third", true));
        own.onCallback(4, "x");
        assertEquals(Arrays.asList("third:4"), results);
    }

    @Test
    public void installCopiesOnlyANewerBuildAndReleasesSoFiles() throws Exception {
        PluginConfig config = OpenPlugin.readPluginList(app)[0];
        PluginVersion version = new PluginVersion(new PluginDir(app, config.getName()), config);
        assertTrue(version.getApk().mkdirs()); // the apk can't be written: the copy fails
        assertFalse(InstallUtil.installPlugin(app, config));
        assertTrue(version.getApk().delete());
        // With the blocking directory gone, the copy succeeds and the apk is written.
        assertTrue(InstallUtil.installPlugin(app, config));
        assertTrue(version.getApk().isFile());
        assertTrue(version.getApk().delete());
        // The same version is already recorded as installed, so the install copies nothing yet
        // still reports true.
        assertTrue(InstallUtil.installPlugin(app, config));
        assertFalse(version.getApk().exists());

        File apk = new File(app.getCacheDir(), "so.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // One entry for the device's first supported ABI and one for an ABI that matches
            // nothing.
            for (String name : new String[] {"lib/" + Build.SUPPORTED_ABIS[0] + "/libgame.so", "lib/none/libother.so"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
            }
        }
        File libDir = new File(app.getCacheDir(), "lib");
        assertTrue(SoLibUtil.releaseSoFile(app, apk, libDir));
        // Only the library for the supported ABI is released, under its bare file name.
        assertArrayEquals(new String[] {"libgame.so"}, libDir.list());
    }

    @Test
    public void versionsKeepOneRollbackStep() {
        VersionManager versions = VersionManager.getInstance();
        PluginDir dir = new PluginDir(app, "versions.apk");
        // Three version directories; moving the current version from 1 to 2 to 3 deletes 1 and
        // keeps 2 as the old version.
        for (String v : new String[] {"1", "2", "3"}) {
            new File(dir.getDir(), v).mkdirs();
        }
        versions.writeCurVersion(dir, "1");
        versions.updateCurVersion(dir, "2");
        versions.updateCurVersion(dir, "3");
        assertEquals(Arrays.asList("2", "3"), dir.listVesion().stream().sorted().toList());
        assertEquals("2", PropertiesUtil.getProperties(dir.configFile(), VersionManager.OLD_VERSION));
        // The first rollback makes 2 current; the second finds no older step, so 2 stays current.
        versions.rollback(dir);
        versions.rollback(dir);
        assertEquals("2", versions.getCurVersion(dir));
        assertEquals("2", PropertiesUtil.getProperties(dir.configFile(), VersionManager.CURRENT_VERSION));
        versions.writeIsBasePlugin(dir, false);
        assertFalse(versions.isBasePlugin(dir));

        PluginDir other = new PluginDir(app, "other.apk");
        // A directory with no config has no current version, and writeCurVersion creates the
        // record.
        assertNull(versions.getCurVersion(other));
        versions.writeCurVersion(other, "2");
        assertEquals("2", PropertiesUtil.getProperties(other.configFile(), VersionManager.CURRENT_VERSION));
    }

    @Test
    public void lazyLoadExecuteAndUnload() throws Exception {
        prepareThenInitAndLogin();
        InvokeLazyPluginApiImpl api = new InvokeLazyPluginApiImpl();
        // unLoad drops the plugin, and lazyLoad brings its class loader back.
        api.unLoad(ID);
        assertNull(PluginManager.getInstance().getPlugin(ID));
        api.lazyLoad(ID);
        assertNotNull(PluginManager.getInstance().getClassLoader(ID));

        PluginVersion version = new PluginDir(app, "happy_core.apk").getPluginVersion("1");
        // With both the installed apk and its .build file deleted and the plugin unloaded, execute
        // must reinstall and load it before running the entry class.
        new File(version.getApkPath().replace(".apk", ".build")).delete();
        version.getApk().delete();
        api.unLoad(ID);
        api.execute(ID, "com.yiyou.happy.core.CoreLazyEntry");
        assertTrue(version.getApk().exists());
        assertNotNull(PluginManager.getInstance().getPlugin(ID));
    }

    @Test
    public void pluginActivityUsesThePluginAndStartsThroughTheProxy() throws Exception {
        prepareThenInitAndLogin();
        CoreActivity activity = Robolectric.setupActivity(CoreActivity.class);
        // A plugin activity gets the plugin's class loader but the app's own resources.
        assertSame(PluginManager.getInstance().getClassLoader(ID), activity.getClassLoader());
        assertSame(app.getResources(), activity.getResources());
        // The started intent resolves to PluginProxyActivity, which in turn starts the real
        // CoreActivity.
        activity.startActivity(new Intent(activity, CoreActivity.class));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginProxyActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        Activity proxy = Robolectric.buildActivity(PluginProxyActivity.class, sent).create().get();
        assertEquals(CoreActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
        PluginManager.getInstance().unloadPlugin(ID);
        // Once the plugin is unloaded, the activity falls back to the app's class loader.
        assertSame(app.getClassLoader(), activity.getClassLoader());
    }

    @Test
    public void crashesOfOneDayLandInOneFile() throws Exception {
        // One log file per day, named by the current date in yyyy-MM-dd form.
        File log = new File(app.getExternalCacheDir(), "errorLog/error_"
                + SDKExceptionHandler.date2String(new Date(), "yyyy-MM-dd") + ".log");
        // The handler before the crash logger ends the process, once the crash is written.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> results.add("ended:" + log.exists()));
        prepareThenInitAndLogin();
        // Two crashes on separate threads; join waits until each thread's handlers have finished.
        for (int i = 0; i < 2; i++) {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("outer", new RuntimeException("inner cause"));
            });
            thread.start();
            thread.join();
        }
        // Entries 0 and 1 belong to init and login; each later entry shows that the crash was
        // already in the file when the previous handler ran.
        assertEquals(Arrays.asList("ended:true", "ended:true"), results.subList(2, results.size()));
        // Splitting on the header text gives one more part than there are headers, so 5 parts
        // means four headers from both crashes in one file.
        waitFor(() -> log.exists() && read(log).split("Crash Log Header").length == 5);
        assertTrue(read(log).contains("App VersionName    : 2.1.303"));
        // The cause's message is written as well, not only the outer exception.
        assertTrue(read(log).contains("inner cause"));
    }

    /**
     * Any read failure gives empty text, which waitFor's condition treats as not yet written.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
