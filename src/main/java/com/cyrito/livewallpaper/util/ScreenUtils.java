/*
 * Looks up the platform's status_bar_height dimension by name through the application context and
 * returns it in pixels; getIdentifier gives 0 when the name isn't found, and that case returns 0.
 */
package com.cyrito.livewallpaper.util;

import android.content.res.Resources;

import com.cyrito.livewallpaper.MyApplication;

public class ScreenUtils {
    /**
     * 系统状态栏的高度，单位为像素；取不到时为0
     */
    public static int getStatusBarSize() {
        Resources resources = MyApplication.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
