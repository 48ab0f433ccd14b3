/*
 * Bounces a launch on to the activity class named by the "realClassName" extra, within this app's
 * own package.
 */
package com.alnovio.cooperationyoda.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the launches that PluginBaseActivity rewrites and opens the class named by
 * "realClassName".
 */
public class PluginProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String realClassName = getIntent().getStringExtra("realClassName");
        if (realClassName != null) {
            startActivity(new Intent().setClassName(this, realClassName));
        }
        // Runs even without the extra, so the proxy never stays open.
        finish();
    }
}
