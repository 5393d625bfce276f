/*
 * Stores the application context in a static field in onCreate so that code holding no Context,
 * such as the screen helpers, can still reach resources; getContext returns null until then.
 */
package com.cyrito.livewallpaper;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局可用的应用上下文
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
