/*
 * Reads and writes single keys of a java.util.Properties file, loading the whole file on each
 * call. setProperties rewrites the file with every existing key plus the new value. It is
 * synchronized so that two writers in this process don't drop each other's keys.
 */
package com.alnovio.cooperationyoda.container.util;

import com.alnovio.cooperationyoda.container.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesUtil {

    private static final String TAG = "PropertiesUtil";

    /** The value under key, or null when the file or the key is missing. */
    public static String getProperties(File file, String key) {
        return load(file).getProperty(key);
    }

    public static synchronized void setProperties(File file, String key, String value) {
        Properties properties = load(file);
        properties.setProperty(key, value);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            Logger.e(TAG, "write " + file + " failed: " + e);
        }
    }

    private static Properties load(File file) {
        Properties properties = new Properties();
        // A missing or unreadable file yields empty Properties, so getProperties returns null and
        // setProperties starts from nothing.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.e(TAG, "read " + file + " failed: " + e);
            }
        }
        return properties;
    }
}
