/*
 * SQLiteOpenHelper that defines the single WallpaperData table, with one row per saved wallpaper.
 * WallpaperDatabaseHandler opens it and maps its columns to WallpaperModel.
 */
package com.cyrito.livewallpaper.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrito.livewallpaper.core.Logger;

public class WallpaperDatabase extends SQLiteOpenHelper {

    //建壁纸表
    public static final String CREATE_DATABASE = "create table WallpaperData(" +
            "id integer primary key autoincrement," +
            "name text," +
            "path_type integer," +
            "wallpaperType integer," +
            "path text," +
            "content text," +
            "cover_image text," +
            "last_use_time text," +
            "use_times integer)";

    public WallpaperDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i("WallpaperDatabase", "正在创建数据库");
        // SQLiteOpenHelper calls onCreate only when the database file is first created, so later
        // edits to this schema do not reach an existing database.
        db.execSQL(CREATE_DATABASE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
