/*
 * Reports whether a service is running by scanning the activity manager's running-service list for
 * an exact match on the fully qualified class name.
 */
package com.cyrito.livewallpaper.util;

import android.app.ActivityManager;
import android.content.Context;

public class OtherUtils {
    /**
     * 判断类名为serviceName的服务是否正在运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped count.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
