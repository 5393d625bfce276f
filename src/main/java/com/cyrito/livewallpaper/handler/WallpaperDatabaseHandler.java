/*
 * Inserts, deletes and lists saved wallpapers in the WallpaperData table through one lazily
 * created WallpaperDatabase shared by all the static methods. Each operation that touches the
 * table calls init first, so no separate setup call is needed. Rows map field by field to
 * WallpaperModel, and the column names must match the create statement.
 */
package com.cyrito.livewallpaper.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.model.WallpaperModel;

import java.util.ArrayList;

public class WallpaperDatabaseHandler {

    /**
     * Created once on first use with the version from Value.sqlVersion, then kept in this static
     * field.
     */
    private static WallpaperDatabase wallpaperDatabase = null;

    private static void init() {
        if (wallpaperDatabase == null) {
            // Opening is deferred: the helper creates the file and the table on the first
            // getWritableDatabase call.
            wallpaperDatabase = new WallpaperDatabase(MyApplication.getContext(), "WallpaperData.db", null, Value.sqlVersion);
        }
    }

    public static void initDatabase() {
    }

    public static void insert(WallpaperModel wallpaper) {
        init();
        SQLiteDatabase db = wallpaperDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name",wallpaper.name);
        values.put("path_type", wallpaper.path_type);
        values.put("wallpaperType",wallpaper.wallpaperType);
        values.put("path", wallpaper.path);
        values.put("content", wallpaper.content);
        values.put("cover_image", wallpaper.cover_image);
        values.put("last_use_time", wallpaper.last_use_time);
        values.put("use_times", wallpaper.use_times);
        // The id column is left out, so SQLite assigns the next autoincrement value.
        db.insert("WallpaperData",null,values);
    }

    public static void updata() {
        init();
    }

    public static void delete(int id) {
        init();
        SQLiteDatabase db = wallpaperDatabase.getWritableDatabase();
        // The id is bound as a string argument, so 7 becomes "7", and it is matched against the id
        // column.
        db.delete("WallpaperData","id = ?",new String[]{""+id});
    }

    public static ArrayList<WallpaperModel> query() {
        init();
        Logger.i("WallpaperDatabaseHandler", "正在查询数据库");
        ArrayList<WallpaperModel> list = new ArrayList<>();
        SQLiteDatabase db = wallpaperDatabase.getWritableDatabase();
        // All columns of all rows are fetched with no ORDER BY, so the list order is whatever
        // SQLite returns.
        Cursor cursor = db.query("WallpaperData", null, null, null, null, null, null);
        // On an empty table moveToFirst fails, which gives an empty list rather than null.
        if(cursor.moveToFirst()) {
            do{
                // Column indexes are looked up by name on each row, so the mapping depends only on
                // the column names, not on their order.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int path_type = cursor.getInt(cursor.getColumnIndex("path_type"));
                int wallpaperType = cursor.getInt(cursor.getColumnIndex("wallpaperType"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String cover_image = cursor.getString(cursor.getColumnIndex("cover_image"));
                String last_use_time = cursor.getString(cursor.getColumnIndex("last_use_time"));
                int use_times = cursor.getInt(cursor.getColumnIndex("use_times"));
                WallpaperModel tw = new WallpaperModel();
                tw.id = id;
                tw.name = name;
                tw.path_type = path_type;
                tw.path = path;
                tw.content = content;
                tw.cover_image = cover_image;
                tw.last_use_time = last_use_time;
                tw.use_times = use_times;
                tw.wallpaperType = wallpaperType;
                list.add(tw);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Logger.i("WallpaperDatabaseHandler", "数据库加载完成");
        return list;
    }

}
