/*
 * Stand-in for the plugin com.yiyou.happy.core's LazyPluginApi entry, whose code can't be had
 * here: doWork reports the host's plugin list, read from its assets.
 */
package com.yiyou.happy.core;

import android.content.Context;

import com.alnovio.cooperationyoda.container.LazyPluginApi;
import com.alnovio.cooperationyoda.internal.OpenPlugin;

import java.util.Arrays;

public class CoreLazyEntry implements LazyPluginApi {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void doWork(Callback callback) {
        callback.done(Arrays.asList(OpenPlugin.readPluginList(context)));
    }
}
