/*
 * Base activity for code that runs from a plugin. getPackageId names the plugin, and the class
 * loader, resources and theme for that id are fetched from PluginManager. Each one falls back to
 * the host activity's own when the manager returns null. An explicit activity start is rewritten
 * as an implicit ACTION intent that carries the target class name in the realClassName extra.
 */
package com.alnovio.cooperationyoda.container;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.alnovio.cooperationyoda.internal.PluginManager;

public abstract class PluginBaseActivity extends FragmentActivity {

    private static final String ACTION = "com.alnovio.cooperation.action.startactivity";

    protected abstract String getPackageId();

    @Override
    public void startActivity(Intent intent) {
        // Only the component's class name is kept; the original intent's extras, flags and data
        // are not copied into newIntent.
        ComponentName component = intent.getComponent();
        String className = component.getClassName();
        Intent newIntent = new Intent(ACTION);
        newIntent.putExtra("realClassName", className);
        super.startActivity(newIntent);

    }

    @Override
    public ClassLoader getClassLoader() {
        // A null here means PluginManager has no class loader for this id, so the activity's
        // default loader is used instead.
        ClassLoader classLoader = PluginManager.getInstance().getClassLoader(getPackageId());
        if (classLoader == null) {
            classLoader = super.getClassLoader();
        }
        return classLoader;
    }

    @Override
    public Resources getResources() {
        Resources resource = PluginManager.getInstance().getResource(getPackageId());
        if (resource == null) {
            resource = super.getResources();
        }
        return resource;
    }

    @Override
    public AssetManager getAssets() {
        // Derived from getResources so that assets follow the same plugin-or-host choice as
        // resources.
        return getResources().getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = PluginManager.getInstance().getTheme(getPackageId());
        if (theme == null) {
            theme = super.getTheme();
        }
        return theme;
    }
}
