/*
 * A base for the SDK's fragments. onViewCreated passes the new root view to the subclass's
 * initView right after the framework creates it. onBackPressed defaults to false, so Back is not
 * handled unless a subclass overrides it.
 */
package com.torrora.android.sdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * A fragment of the SDK's screens: initView runs once its view exists, and the hosting activity
 * forwards Back to onBackPressed.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected abstract void initView(View rootView);

    /** Returns true when the fragment handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }
}
