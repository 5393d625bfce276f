/*
 * Abstract lifecycle base for wallpaper engines: subclasses implement the creation, visibility,
 * touch and destruction callbacks, and read the shared preview flag and content that callers set
 * through the two setters.
 */
package com.cyrito.livewallpaper.core.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cyrito.livewallpaper.model.WallpaperContent;

public abstract  class WallpaperEngine {

    public abstract void onCreate(SurfaceHolder surfaceHolder, Context context);

    //当壁纸应用到桌面或者取消应用时触发，告诉壁纸该渲染了
    public abstract void onVisibilityChanged(boolean isVisible);

    //如果希望触发屏幕事件，需要覆写此方法
    public abstract void onTouchEvent(MotionEvent motionEvent);

    /**
     * Must free everything the engine holds.
     */
    public abstract void onDestroy();

    //是不是预览
    protected boolean isPreview;

    //执行内容
    protected WallpaperContent wallpaperContent;

    protected boolean isPreview(){
        return isPreview;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public void setWallpaperContent(WallpaperContent wallpaperContent) {
        this.wallpaperContent = wallpaperContent;
    }
}
