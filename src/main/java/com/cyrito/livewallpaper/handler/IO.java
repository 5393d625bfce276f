package com.cyrito.livewallpaper.handler;

import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.core.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作类
 */
public class IO {

    /**
     * 获取一个位于应用内部存储的文件
     * path 文件相对于files文件夹的路径
     * 假如路径为test/wallpaper/test.txt
     * 则会检查files下是否有test这个文件夹，没有就创建
     * 最后返回文件对象，文件本身不会被创建
     */
    public static File getInsideFile(String path) {
        // Returns a File under the app's files directory; only the first folder level is created,
        // and the file itself is not.
        File f = MyApplication.getContext().getFilesDir();
        //拼接完整路径
        f = new File(f.getPath() + "/" + path);
        Logger.i("IO", "正在创建文件，路径为:" + f.getPath());
        checkDir(f.getPath(), true);
        return f;
    }

    public static File getPackageFile(String path) {
        try {
            // The stream is only opened to check the asset and closed again; the method always
            // returns null whether or not the asset exists.
            MyApplication.getContext().getAssets().open(path).close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("IO", "读取包内资源失败:" + path);
        }
        return null;
    }

    /**
     * 用于剥离出绝对地址中，文件本体目录层级，获取相对的文件夹路径
     * path 绝对路径或是相对路径
     * is_inside 路径是否为内部存储路径
     */
    public static void checkDir(String path, boolean is_inside) {
        // For inside paths, only the first folder below the app's files folder is kept, e.g.
        // "<files>/gui/temp/123.txt" gives "gui".
        if (is_inside) {
            //剥离出绝对的文件路径
            String filesDir = MyApplication.getContext().getFilesDir().getPath() + "/";
            Integer index = path.indexOf(filesDir) + filesDir.length();
            //剥离出来-->gui/temp/123.txt
            path = path.substring(index);
            //剥离出第一个文件夹路径
            index = path.indexOf("/");
            // If the remaining path has no "/", indexOf gives -1 and substring throws, so the path
            // must contain at least one folder.
            path = path.substring(0, index);
        }
        //获取应用的files文件夹
        File fileDir = MyApplication.getContext().getFilesDir();
        Logger.d("IO", "读取到的文件夹为：" + fileDir.getPath());
        //根据传入参数和返回的文件夹构建一个虚假的文件
        File problem_directory = new File(fileDir.getPath() + "/" + path);
        //如果文件不存在，则判定为文件夹不存在
        if (!problem_directory.exists()) {
            Logger.i("IO", "文件夹->" + problem_directory.getPath() + "-不存在，正在创建");
            // mkdir creates one level only, so deeper folders such as "gui/temp" are not created
            // here.
            problem_directory.mkdir();
        }
    }

}
