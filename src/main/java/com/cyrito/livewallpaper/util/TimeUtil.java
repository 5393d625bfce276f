/*
 * Formats the current moment as a 24-hour timestamp, building a new formatter on each call so that
 * no formatter is shared between threads.
 */
package com.cyrito.livewallpaper.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * 当前时间的文本，例如 2018-08-01 12:30:00
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
