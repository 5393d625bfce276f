/*
 * Serializable record of the current wallpaper, holding its type code, its path and how that path
 * is to be read, matched against the static codes.
 */
package com.cyrito.livewallpaper.model;

import java.io.Serializable;

/**
 * 壁纸内容，主要用于封装当前壁纸信息
 */
public class WallpaperContent implements Serializable {

    //壁纸路径类型
    public static int PATH_TYPE_PACKAGE = 1;

    public static int PATH_TYPE_INSIDE = 2;

    public static int PATH_TYPE_OUTSIDE = 3;

    //壁纸类型
    public static int WALLPAPERTYPE_VIDEO = 4;
    public static int WALLPAPERTYPE_LIVE2d2 = 5;
    public static int WALLPAPERTYPR_LIVE2d3 = 6;

    /**
     * Compared in the service against codes 4 to 6 to choose an engine.
     */
    public int wallpaperType;

    public String path;

    public int path_type;
}
