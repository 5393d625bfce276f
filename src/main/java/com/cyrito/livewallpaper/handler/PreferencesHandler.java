/*
 * Loads and saves the user's Preferences as one line of JSON in an app-private file named by
 * Value.preferencesPath, using Gson in both directions. Reads never return null: a missing, empty
 * or unreadable file yields a default Preferences.
 */
package com.cyrito.livewallpaper.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.model.Preferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PreferencesHandler {
    /**
     * 获取偏好设置
     */
    public static Preferences getPreferences(){
        try {
            //加载preferences文件
            FileInputStream fileInputStream = MyApplication.getContext().openFileInput(Value.preferencesPath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            //读取到Json字符串
            String configJson = bufferedReader.readLine();
            Logger.d("WallpaperContentHandler", "读取到：" + configJson);
            //将Json字符串序列化为可用对象
            Preferences preferences = new Gson().fromJson(configJson, Preferences.class);
            bufferedReader.close();
            //返回文件内容
            if (preferences == null) {
                return new Preferences();
            }
            return preferences;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the file does not exist yet or reading it fails.
        return new Preferences();
    }

    public static void setPreferences(Preferences preferences) {
        try {
            //获取配置文件
            FileOutputStream fileOutputStream = MyApplication.getContext().openFileOutput(Value.preferencesPath, Context.MODE_PRIVATE);
            //构建成流
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            //生成json字符串
            String json = new Gson().toJson(preferences, Preferences.class);
            // No newline is written; this single line is what getPreferences reads back.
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
