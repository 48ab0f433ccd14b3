/*
 * Static file helpers built on java.nio and streams; text is read and written as UTF-8. Failures
 * are logged and reported as false or null rather than thrown. copy is the exception: it passes
 * its IOException on to the caller.
 */
package com.alnovio.cooperationyoda.container.util;

import android.content.Context;

import com.alnovio.cooperationyoda.container.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    private static final String TAG = "FileUtils";

    public static boolean writeString2File(File file, String content) {
        try {
            // Creates missing parent folders first; the mkdirs result is ignored, so a failure
            // shows up as the write's IOException.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "write " + file + " failed: " + e);
            return false;
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile2String(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile4Assets(Context context, String assetName, File dest) {
        dest.getParentFile().mkdirs();
        // try-with-resources closes both streams even when copy throws.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy asset " + assetName + " failed: " + e);
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read blocks until at least one byte is available and returns -1 at end of stream; with
        // an 8192-byte buffer it never returns 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean delete(File file) {
        // Children go first because File.delete fails on a non-empty folder. For a plain file
        // listFiles is null, which ends the recursion. Only the top-level delete result is
        // returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
