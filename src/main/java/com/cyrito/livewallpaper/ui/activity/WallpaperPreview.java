/*
 * Shows a full-screen preview of one WallpaperContent received as the "wallpaperContent" intent
 * extra. The preview fragment is declared in the layout, and touches are forwarded to it. The
 * apply button starts WallpaperTask, which hands the content to WallpaperContentHandler and
 * records it in the database when it is new and not built-in. The task then opens the system live
 * wallpaper chooser for the video or live2d service, or only reports success if that service is
 * already running. The activity finishes after every apply.
 */
package com.cyrito.livewallpaper.ui.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.handler.WallpaperHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.cyrito.livewallpaper.ui.fragment.WallpaperPreviewFragment;
import com.cyrito.livewallpaper.util.OtherUtils;
import com.cyrito.livewallpaper.util.ScreenUtils;

import java.util.List;

public class WallpaperPreview extends AppCompatActivity {
    private WallpaperPreviewFragment fragment;
    /**
     * Null when the activity is opened without the extra. applyOnclick checks for that case, while
     * getWallpaperContent returns the value as it is.
     */
    private WallpaperContent wallpaperContent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        WallpaperContent wallpaperContent=(WallpaperContent) intent.getSerializableExtra("wallpaperContent");
        if (wallpaperContent==null)
            Logger.e("WallpaperPreview","wallpaperContent为空");
            else
                Logger.e("WallpaperPreview","读取到wallpaperContent,内容为:"+wallpaperContent.path);
        this.wallpaperContent=wallpaperContent;



        // The window flags are set before setContentView, so the layout is laid out behind the
        // status bar from the start.
        setStatusBarFullTransparent();
        setContentView(R.layout.activity_wallpaper_preview);

        //覆盖本地状态栏
        TextView textView=findViewById(R.id.status_bar);
        // Because the layout extends under the status bar, this view is given the bar's height to
        // push the content below it.
        textView.setHeight(ScreenUtils.getStatusBarSize());
        //设置fragment
        fragment=(WallpaperPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.wallpaper_preview_fragment);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fragment!=null){
            fragment.onTouchEvent(event);
        }else
        Logger.i("WallpaperPreview","没有获取到fragment");
        // The fragment sees each event first. The return value is still the activity's default
        // handling.
        return super.onTouchEvent(event);
    }

    public WallpaperContent getWallpaperContent() {
        return wallpaperContent;
    }

    public void applyOnclick(View view){
        // Without content there is nothing to apply; the same hint as the preview shows.
        if (wallpaperContent == null) {
            Toast.makeText(MyApplication.getContext(), "请从应用打开", Toast.LENGTH_LONG).show();
            return;
        }
        //显示进度缓冲条
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading_title);
        progressDialog.setMessage("Loading");
        // Cancelable, so the user can dismiss the dialog with back while the task runs.
        // onPostExecute still dismisses it and finishes the activity.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The task reads the activity's progressDialog and wallpaperContent fields when it
        // completes.
        new WallpaperTask().execute(wallpaperContent);
    }
    public void backOnClick(View view){
        finish();
    }
    public void settingOnClick(View view){

    }

    protected void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            Window window = getWindow();
            // Clearing translucent status and adding DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed
            // for setStatusBarColor to take effect. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets
            // content draw under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19表示4.4
            // On 4.4 only the translucent flags are available. Below 4.4 nothing is changed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    //异步壁纸设置
    public class WallpaperTask extends AsyncTask<WallpaperContent, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(WallpaperContent... wallpaperContents) {
            Logger.i("LoadingTask", "正在设置壁纸");
            return setWallpaper(wallpaperContents[0]);
        }

        private Boolean setWallpaper(WallpaperContent wallpaperContent) {
            Logger.i("LoadingTask", wallpaperContent.path);
            // The handler receives the content before the database check, so it is updated even
            // when the record already exists or saving fails.
            WallpaperContentHandler.setWallpaperContent(wallpaperContent);
            //查看是否已经存在列表中
            List<WallpaperModel> wallpaperModelList = WallpaperDatabaseHandler.query();
            // Matches on path alone. For example, applying the seeded "miku.mp4" finds its row and
            // returns true without saving again.
            for (WallpaperModel i : wallpaperModelList) {
                if (i.path.equals(wallpaperContent.path)) {
                    return true;
                }
            }
            //如果不是内置壁纸则保存
            if (wallpaperContent.path_type != WallpaperContent.PATH_TYPE_PACKAGE) {
                WallpaperHandler wallpaperHandler = new WallpaperHandler(wallpaperContent);
                return wallpaperHandler.saveWallpaperInfo();
            } else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();

            /*判断壁纸类型并跳转*/
            if (wallpaperContent.wallpaperType==WallpaperContent.WALLPAPERTYPE_VIDEO){
                // If the service is not running, the system chooser opens preset to that
                // component; otherwise only a toast is shown. The else branch below covers every
                // non-video type.
                if (!OtherUtils.isServiceRunning(getApplicationContext(), Value.wallpaperServiceName)) {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.cyrito.livewallpaper",Value.wallpaperServiceName));
                    startActivity(intent);
                }else{
                    Toast.makeText(MyApplication.getContext(),"设置成功",Toast.LENGTH_SHORT).show();
                }
            }else{
                if (!OtherUtils.isServiceRunning(getApplicationContext(),Value.live2dWallpaperServiceName)){
                    Intent intent=new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.cyrito.livewallpaper",Value.live2dWallpaperServiceName));
                    startActivity(intent);
                }else{
                    Toast.makeText(MyApplication.getContext(),"设置成功",Toast.LENGTH_SHORT).show();
                }
            }
            // finish runs for every type and both outcomes. The failure toast below uses the
            // application context, so it still shows while this activity closes.
            WallpaperPreview.this.finish();
            if (!aBoolean) {
                /*如果保存失败*/
                Toast.makeText(getApplicationContext(), "壁纸数据保存失败，不过你还可以正常使用其他功能", Toast.LENGTH_LONG).show();
            }

            Logger.i("LoadingTask", "壁纸设置完成");


        }
    }
}
