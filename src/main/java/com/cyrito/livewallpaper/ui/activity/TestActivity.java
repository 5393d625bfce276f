/*
 * Provides a debug screen whose public methods take a View, which fits their use as layout button
 * handlers. The handlers write and read a sample wallpaper record and exercise IO directory and
 * file calls.
 */
package com.cyrito.livewallpaper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.IO;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.model.WallpaperModel;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void writeTest(View view){
        WallpaperModel videoInfoModel=new WallpaperModel();
        videoInfoModel.name="测试名字";
        videoInfoModel.path_type=WallpaperModel.PATH_TYPE_OUTSIDE;
        videoInfoModel.path="测试路径";
        videoInfoModel.use_times=100;
        videoInfoModel.last_use_time="19929299";
        videoInfoModel.cover_image="culllll";
        videoInfoModel.content="啊啊啊啊啊啊啊";
        Logger.i("TestActivity","写入数据库中");
        WallpaperDatabaseHandler.insert(videoInfoModel);
    }

    public void readerTest(View view){
        Logger.i("TestActivity","读取数据库中");
        // Takes the first stored record. If the table is empty, get(0) throws, so writeTest or the
        // first-run seeding must have run first.
        WallpaperModel videoInfoModel=WallpaperDatabaseHandler.query().get(0);
        Logger.i("TestActivity","读取结果为："+videoInfoModel.name+"__"+videoInfoModel.content+videoInfoModel.id);
    }

    public void writeDirTest(View view){
        // Passes the same "cover_images" folder name that appears in the fixed path used by
        // writeFileTest.
        IO.checkDir("cover_images",false);
    }
    public void writeFileTest(View vie){
        // Uses a fixed absolute path under the app's files directory.
        IO.getInsideFile("/data/user/0/com.cyrito.livewallpaper/files/cover_images/22233.jpg");
    }

}
