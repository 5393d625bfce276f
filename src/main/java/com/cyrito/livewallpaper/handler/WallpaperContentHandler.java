/*
 * Loads and saves the content the wallpaper should play as one line of Gson JSON in an app-private
 * file named by Value.wallpaperContentPath. Unlike the preferences reader, a missing, empty or
 * unreadable file gives null, which VideoWallpaperEngine takes to mean there is nothing to play.
 */
package com.cyrito.livewallpaper.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.model.WallpaperContent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 处理读取和修正正在执行的壁纸配置类
 */
public class WallpaperContentHandler {
    public static WallpaperContent getWallpaperContent(){
        try {
            //加载壁纸配置文件
            FileInputStream fileInputStream = MyApplication.getContext().openFileInput(Value.wallpaperContentPath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            //读取到Json字符串
            String configJson = bufferedReader.readLine();
            Logger.d("WallpaperContentHandler", "读取到：" + configJson);
            //将Json字符串序列化为可用对象
            WallpaperContent config = new Gson().fromJson(configJson, WallpaperContent.class);
            bufferedReader.close();
            //返回文件内容
            return config;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers must handle this null, as the video engine does before building a player.
        return null;
    }

    public static void setWallpaperContent(WallpaperContent wallpaperContent) {
        try {
            //获取配置文件
            FileOutputStream fileOutputStream = MyApplication.getContext().openFileOutput(Value.wallpaperContentPath, Context.MODE_PRIVATE);
            //构建成流
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            //生成json字符串
            String json = new Gson().toJson(wallpaperContent, WallpaperContent.class);
            bufferedWriter.write(json);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.e("WallpaperContentHandler", "没有找到配置文件");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
