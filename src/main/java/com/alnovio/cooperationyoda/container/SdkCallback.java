/*
 * Chains result handlers: callbacks added with setCallback get the first chance at each result,
 * and this object's own onResult runs only if none of them returns true.
 */
package com.alnovio.cooperationyoda.container;

import java.util.ArrayList;
import java.util.List;

public abstract class SdkCallback<T> {
    private List<SdkCallback<T>> callbacks = new ArrayList<>();

    public void setCallback(SdkCallback<T> callback) {
        callbacks.add(callback);
    }

    public final void onCallback(int code, T result){
        // Walks from the last callback added to the first. With A then B added, B is asked first,
        // then A, and the first one to return true ends the walk.
        for (int i = callbacks.size()-1; i >= 0;  i--) {
            SdkCallback<T> callback = callbacks.get(i);
            if (callback.onResult(code,result)){
                return;
            }
        }
        onResult(code,result);
    }

    protected abstract boolean onResult(int code, T result);


}
