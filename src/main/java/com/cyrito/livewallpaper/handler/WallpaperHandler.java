/*
 * Turns a WallpaperContent into a saved WallpaperModel. For video content it names the wallpaper
 * from the file name, saves a video frame as a PNG cover in the app's files and inserts a row
 * through WallpaperDatabaseHandler. saveWallpaperInfo is the entry point and dispatches on
 * wallpaperType. It returns true only after the cover was written and the insert was called;
 * Live2D types and unknown types return false.
 */
package com.cyrito.livewallpaper.handler;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.cyrito.livewallpaper.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 装配壁纸类，该类主要进行
 * 将传入的已经打包好的壁纸内容进行格式信息筛选
 * 进而得到壁纸的名称,封面图片信息等数据
 * 最后与wallpaperContent打包生成新的WallpaperModel
 * 并记录存入数据库
 */
public class WallpaperHandler {

    /**
     * Set by the constructor; each task reads its path, path type and wallpaper type from it.
     */
    private WallpaperContent wallpaperContent;
    private WallpaperModel wallpaperModel;

    public WallpaperHandler(WallpaperContent wallpaperContent){
        this.wallpaperContent = wallpaperContent;
    }

    public boolean saveWallpaperInfo(){
        //根据不同的wallpaperType，进行封面提取
        if (wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_VIDEO) {
            return videoInfoTask();
        } else if(wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_LIVE2d2) {
            return live2d2InfoTask();
        } else if(wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPR_LIVE2d3) {
            return live2d3InfoTask();
        } else {
            return false;
        }
    }

    /**
     * 视频壁纸信息保存函数
     */
    private boolean videoInfoTask(){
        //视频壁纸的封面图为通过MediaMetadataRetriever获取的视频帧快照
        WallpaperModel addWallpaper = new WallpaperModel();
        String name_temp = wallpaperContent.path;
        // The name is the file name without its extension, e.g. "a/b/clip.mp4" gives "clip".
        String wallpaperName = name_temp.substring(name_temp.lastIndexOf("/") + 1);
        // Only the last dot is cut, so "my.clip.mp4" gives "my.clip", and a name with no dot is
        // kept whole.
        if (wallpaperName.contains(".")) {
            wallpaperName = wallpaperName.substring(0, wallpaperName.lastIndexOf("."));
        }
        Logger.d("WallpaperHandler", "壁纸名称："+wallpaperName);
        // A wallpaper named clip gets clip.png under the cover folder in internal storage.
        // IO.getInsideFile creates the first folder of that path if it is missing, and an existing
        // cover with the same name is overwritten.
        File coverImage = IO.getInsideFile(Value.wallpaper_cover_path + wallpaperName + ".png");
        if(!saveBitmap(getVideoCoverBitmap(),coverImage)) {
            return false;
        }
        String last_use_time = TimeUtil.getTime();
        String content = Value.default_wallpaper_content;
        addWallpaper.wallpaperType = wallpaperContent.wallpaperType;
        addWallpaper.path_type = wallpaperContent.path_type;
        addWallpaper.path = wallpaperContent.path;
        addWallpaper.name = wallpaperName;
        addWallpaper.cover_image = coverImage.getPath();
        addWallpaper.content = content;
        addWallpaper.last_use_time = last_use_time;
        // A new entry counts as used once and is stamped with the current time.
        addWallpaper.use_times = 1;
        WallpaperDatabaseHandler.insert(addWallpaper);
        return true;
    }

    private Bitmap getVideoCoverBitmap(){
        MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
        // The frame is read from the content path as given, and the retriever chooses the time
        // position.
        mMetadataRetriever.setDataSource(wallpaperContent.path);
        Bitmap frame = mMetadataRetriever.getFrameAtTime();
        try {
            // release sits in a try because it declares IOException; the frame already taken is
            // returned either way.
            mMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    private boolean saveBitmap(Bitmap mBitmap,File saveCoverImagePath) {
        // A video from which no frame could be taken has no cover to save.
        if (mBitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(saveCoverImagePath)) {
            // PNG ignores the quality value.
            mBitmap.compress(Bitmap.CompressFormat.PNG,100,out);
        } catch (IOException e) {
            Logger.e("WallpaperHandler", "壁纸保存失败");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Live2D 2 壁纸信息保存函数
     */
    private boolean live2d2InfoTask(){
        //还没有做
        return false;
    }

    /**
     * Live2D 3 壁纸信息保存函数
     */
    private boolean live2d3InfoTask(){
        //还没做
        return false;
    }
    
}
