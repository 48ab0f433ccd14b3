/*
 * Contract for lazy plugin work: init takes a context, and doWork reports its result as a list of
 * PluginConfig objects through Callback.done.
 */
package com.alnovio.cooperationyoda.container;

import android.content.Context;

import com.alnovio.cooperationyoda.container.bean.PluginConfig;

import java.util.List;

public interface LazyPluginApi {

    void init(Context context);

    void doWork(Callback callback);

    public interface Callback {
        void done(List<PluginConfig> payloads);
    }
}
