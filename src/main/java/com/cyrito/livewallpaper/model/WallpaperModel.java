/*
 * Serializable entry for one wallpaper with display data (id, name, cover image path, content),
 * usage counts and the same type codes (4 to 6) and path-type codes (1 to 3) as the content
 * record.
 */
package com.cyrito.livewallpaper.model;

import java.io.Serializable;

/**
 * 壁纸模型
 */
public class WallpaperModel implements Serializable {

    public int id;

    public String name;

    //封面图片的路径
    public String cover_image;

    public String content;
    public static int WALLPAPERTYPE_VIDEO = 4;
    public static int WALLPAPERTYPE_LIVE2d2 = 5;
    public static int WALLPAPERTYPR_LIVE2d3 = 6;
    public int path_type;

    public static int PATH_TYPE_PACKAGE = 1;

    public static int PATH_TYPE_INSIDE = 2;

    public static int PATH_TYPE_OUTSIDE = 3;
    public int wallpaperType;

    /**
     * Count of uses; the last use is kept as a string.
     */
    public int use_times;
    public String last_use_time;

    public String path;
}
