/*
 * Sends SDK log output to Android's Log under a default tag. Verbose, debug and info lines are
 * gated by a static flag set through setDebug, while warnings and errors always print. p never
 * writes to Log; instead it hands a typed message to every registered LogObserver. Observers sit
 * in a copy-on-write list, so p can iterate while another thread registers without a
 * ConcurrentModificationException.
 */
package com.valretix.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: v/d/i only in debug mode, w/e always. Checker lines ({@link #p}) go to the
 * registered observers.
 */
public class Logger {

    private static final String DEFAULT_TAG = "ValretixAds";
    private static boolean debug = false;
    private static final List<LogObserver> observers = new CopyOnWriteArrayList<>();

    public interface LogObserver {
        /** @param type a level in the low 8 bits, or'd with a category from 0x100 to 0x400 */
        void log(int type, String content);
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void registerObserver(LogObserver observer) {
        // contains uses equals, so registering the same observer twice keeps a single entry, and a
        // null observer is ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** A line for the package-check tool. */
    public static void p(int type, String msg) {
        for (LogObserver observer : observers) {
            observer.log(type, msg);
        }
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTrace(Throwable t) {
        // Prints the full trace, causes included, into an in-memory writer and returns it as one
        // string; t must not be null.
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
