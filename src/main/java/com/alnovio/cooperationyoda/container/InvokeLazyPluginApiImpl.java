/*
 * Forwards each lazy-plugin operation, by name, to the PluginManager singleton and keeps no state
 * of its own.
 */
package com.alnovio.cooperationyoda.container;

import com.alnovio.cooperationyoda.internal.PluginManager;

public class InvokeLazyPluginApiImpl implements InvokeLazyPluginApi {
    @Override
    public void lazyLoad(String pluginName) {
        PluginManager.getInstance().lazyLoad(pluginName);
    }

    @Override
    public void execute(String pluginName, String entrance) {
        PluginManager.getInstance().execute(pluginName, entrance);
    }

    @Override
    public void unLoad(String pluginName) {
        PluginManager.getInstance().unloadPlugin(pluginName);
    }
}
