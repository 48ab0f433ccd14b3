/*
 * An unchecked exception that PluginManager.execute throws when a plugin is not loaded or its
 * entry class can't be created.
 */
package com.alnovio.cooperationyoda.container.exception;

public class SDKException extends RuntimeException {

    public SDKException(String message) {
        super(message);
    }

    public SDKException(Throwable cause) {
        super(cause);
    }
}
