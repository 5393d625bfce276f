/*
 * Writes log messages to a log.txt file in the app's files folder. The i, w and e calls append a
 * "TAG: msg" line, while d and v drop their input. Writes are synchronized, so lines from
 * different threads do not interleave.
 */
package com.cyrito.livewallpaper.core;

import com.cyrito.livewallpaper.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
    private static final boolean test = false;
    private static final boolean print_with_red = true;
    private static final int level = 1;

    /**
     * Level constants run from 1 to 5 in increasing severity.
     */
    public static final int VEROBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;

    /**
     * Info, warning and error messages all go to the same file with no level marker, so the tag is
     * the only way to tell them apart.
     */
    public static void i(String TAG, String msg) {
        write2file(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        write2file(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        write2file(TAG, msg);
    }

    /**
     * Debug and verbose messages are discarded.
     */
    public static void d(String TAG, String msg) {
    }

    public static void v(String TAG, String msg) {
    }

    /**
     * Appends the tag and message as one line to log.txt in the app's files folder.
     */
    private static synchronized void write2file(final String TAG, final String msg) {
        // The writer is opened in append mode and closed after each line, so earlier logs are kept
        // and nothing stays buffered between calls.
        try (FileWriter writer = new FileWriter(new File(MyApplication.getContext().getFilesDir(), "log.txt"), true)) {
            writer.write(TAG + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure is printed and swallowed, so logging never throws to the caller.
            e.printStackTrace();
        }
    }

}
