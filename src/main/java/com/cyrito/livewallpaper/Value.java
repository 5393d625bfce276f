/*
 * Shared constants: the names of the wallpaper cover folder, the wallpaper content, preferences
 * and database files, their version numbers, a default wallpaper description and the class names
 * of the two wallpaper services.
 */
package com.cyrito.livewallpaper;

public class Value {
    public static String wallpaper_cover_path = "wallpaper_cover/";//存放壁纸文件的目录
    public static String wallpaperContentPath = "wallpaperContent.json";//壁纸文件内容文件路径
    public static String preferencesPath = "preferences.json";//设置文件路径
    public static String WallpaperData = "WallpaperData.db";
    public static int preferencesContentDataBaseVersion = 1;//设置内容版本
    public static int wallpaperContentDataBaseVersion = 1;//壁纸版本
    public static int sqlVersion = 1;
    public static String default_wallpaper_content = "外部读取的壁纸";
    /**
     * Fully qualified class names, kept as strings so other code can refer to a service by name.
     */
    public static String wallpaperServiceName = "com.cyrito.livewallpaper.service.MyWallpaperService";
    public static String live2dWallpaperServiceName = "com.cyrito.livewallpaper.service.MyLive2dWallpaperService";
}
