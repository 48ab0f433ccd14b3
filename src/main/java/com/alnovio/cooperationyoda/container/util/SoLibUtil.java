/*
 * Extracts native libraries from a plugin apk into a plain folder, so a class loader can use it as
 * its library path.
 */
package com.alnovio.cooperationyoda.container.util;

import android.content.Context;
import android.os.Build;

import com.alnovio.cooperationyoda.container.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SoLibUtil {

    private static final String TAG = "SoLibUtil";

    /**
     * Unpacks the apk's lib/&lt;this device's ABI&gt;/*.so files into libDir.
     */
    public static boolean releaseSoFile(Context context, File apk, File libDir) {
        // Only the device's first-choice ABI is taken, e.g. "lib/arm64-v8a/" on a 64-bit ARM
        // device; other ABI folders are skipped.
        String prefix = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
        libDir.mkdirs();
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(prefix) || !name.endsWith(".so")) {
                    continue;
                }
                // Keeps only the file name, so "lib/arm64-v8a/libfoo.so" lands as
                // libDir/libfoo.so, and entries with the same name overwrite each other.
                File out = new File(libDir, name.substring(name.lastIndexOf('/') + 1));
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    FileUtils.copy(in, os);
                }
            }
            // An apk with no matching entries still returns true and leaves libDir empty.
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "release so from " + apk + " failed: " + e);
            return false;
        }
    }
}
