/*
 * Records uncaught crashes to a dated log file before the process ends. init has to run first: it
 * creates the errorLog folder and puts this object in place of the default handler, keeping the
 * old one. On a crash, uncaughtException builds the file path, writes a header of device and app
 * details followed by the stack trace and its causes, and then passes the throwable on. The static
 * date2String helpers supply both the file's date and the header's crash time.
 */
package com.alnovio.cooperationyoda.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash logger that replaces the process-wide default handler, appends each uncaught throwable to
 * a per-day file under the external cache directory and then hands it to the handler it replaced.
 */
public class SDKExceptionHandler implements Thread.UncaughtExceptionHandler {

    String tag = getClass().getSimpleName();

    private Context context;

    /**
     * Whatever handler was the default before init ran; when it is null, nothing runs after the
     * log is written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public SDKExceptionHandler(Context context) {
        this.context = context;
    }

    /**
     * mkdir creates only the last folder level and its result is ignored; a folder that could not
     * be made surfaces later as an IOException in the writer thread.
     */
    public void init() {
        File logdir = new File(context.getExternalCacheDir(), "errorLog");
        if (!logdir.exists()) {
            logdir.mkdir();
        }
        // The old handler is read before this one replaces it, so uncaughtException can still
        // delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        writeException2File(e);
        // The saved handler ends the process, as it would have without this one.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private void writeException2File(final Throwable t) {
        File logdir = new File(context.getExternalCacheDir(), "errorLog");
        // All crashes on one day share one file, named error_ plus the date in yyyy-MM-dd form
        // plus .log.
        final String fullPath =
                logdir.getAbsolutePath() + File.separator + "error_" + date2String(new Date(), "yyyy-MM-dd") + ".log";
        Log.d(tag, fullPath);

        // The file is written on a new thread, and uncaughtException waits for it, so that the
        // crash is on disk before the default handler ends the process.
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter printWriter = null;
                try {
                    // The true flag opens the file in append mode, so earlier crashes from the
                    // same day are kept.
                    printWriter = new PrintWriter(new FileWriter(fullPath, true));
                    printWriter.write(getCrashHead());
                    t.printStackTrace(printWriter);
                    Throwable cause = t.getCause();
                    // printStackTrace already prints the Caused by sections; this loop then prints
                    // each cause again as a full trace of its own.
                    while (cause != null) {
                        cause.printStackTrace(printWriter);
                        cause = cause.getCause();
                    }
                    printWriter.println();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (printWriter != null) {
                        printWriter.close();
                    }
                }
            }
        });
        writer.start();
        try {
            writer.join();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the flag is restored and the method returns at once, so
            // the file may still be being written when the default handler runs.
            Thread.currentThread().interrupt();
        }
    }


    public final static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        return date2String(date, DEFAULT_PATTERN);
    }

    public static String date2String(Date date, String pattern) {
        // A new formatter is built on each call, so no formatter instance is shared between
        // threads; the default locale is used.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
    private String getCrashHead() {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The labels are padded to equal width so the colons line up in the log file.
        return  "\n************* Crash Log Header" + " ****************" + "\nCrash Time         : " + date2String(new Date()) + "\nDevice Manufacturer: " + Build.MANUFACTURER + "\nDevice Model       : " + Build.MODEL + "\nAndroid Version    : " + Build.VERSION.RELEASE + "\nAndroid SDK        : " + Build.VERSION.SDK_INT + "\nApp VersionName    : " + pi.versionName + "\nApp VersionCode    : " + pi.versionCode + "\n************* Crash Log Header"
                + " ****************\n";
    }
}
