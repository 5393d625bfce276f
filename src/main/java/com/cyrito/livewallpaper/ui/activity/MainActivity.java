/*
 * Runs the app's main screen, where a navigation drawer swaps one fragment into the main panel.
 * The page the user picks is kept in mainFrameNow, and that field decides whether the floating
 * button shows and what it does. On creation the activity loads preferences, seeds two built-in
 * wallpaper records on first run and asks for storage permission. On the video page the button
 * opens a file picker. Its result comes back through onActivityResult and is sent as a
 * WallpaperContent to WallpaperPreview.
 */
package com.cyrito.livewallpaper.ui.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.PreferencesHandler;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.model.Preferences;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.cyrito.livewallpaper.ui.fragment.AboutFrame;
import com.cyrito.livewallpaper.ui.fragment.FeedbackFrame;
import com.cyrito.livewallpaper.ui.fragment.Live2dFrame;
import com.cyrito.livewallpaper.ui.fragment.SettingFrame;
import com.cyrito.livewallpaper.ui.fragment.VideoFrame;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    //视图初始化
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FloatingActionButton fab;

    //当前主页面fragment
    private Fragment fragment;
    /**
     * Records which drawer page is showing. checkFab and fabOnClick read only this field, never
     * the fragment, so it must be set together with every setMainFrame call.
     */
    private MainFrameNow mainFrameNow;

    private Preferences preferences;

    //请求状态码
    private int permissionRequestCode = 1;//读写请求状态码
    /**
     * Video picks come back to onActivityResult under this code, which is the only request code
     * that method acts on.
     */
    private int openVideoFileRequestCode = 2;//打开视频文件请求码
    private int openLive2dFileRequestCode=3;//打开live2d请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView, so preferences are loaded and the first-run records are
        // in the database before any fragment is created.
        init();
        setContentView(R.layout.activity_main);
        //初始化Toolbar
        Toolbar toolbar = findViewById(R.id.main_activity_toobar);
        setSupportActionBar(toolbar);
        //获得滑动菜单布局dl和滑动菜单本体nv
        drawerLayout = findViewById(R.id.main_activity_draw_layout);
        navigationView = findViewById(R.id.nav_view);

        //设置toolbar的navigation按钮
        ActionBar actionBar = getSupportActionBar();
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabOnClick();
            }
        });


        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        //设置默认fragment
        navigationView.setCheckedItem(R.id.menu_video);
        // The default page is set directly, not through onNavigationItemSelected, so the checked
        // item and mainFrameNow are kept in step by hand here. checkFab is not run, so the button
        // keeps its layout visibility.
        mainFrameNow = MainFrameNow.menu_video;
        setMainFrame(new VideoFrame());

        //设置菜单选择监听
        navigationView.setNavigationItemSelectedListener(this);

        //检查权限
        checkpermission();


    }
    private void init(){
        //读取配置
        preferences= PreferencesHandler.getPreferences();

        // fistRun is cleared only in memory and then stored by setPreferences below, so the
        // seeding happens once per stored preferences. The preferences are written back on every
        // start, even when nothing changed.
        if(preferences.fistRun){
            initwallpaperdata();
            preferences.fistRun=false;
        }
        PreferencesHandler.setPreferences(preferences);
    }

    /*第一次运行初始化数据*/
    private void initwallpaperdata(){

        // Both records are marked PATH_TYPE_PACKAGE. WallpaperPreview's task never saves
        // package-type content itself, but it does match saved paths, so later applying "miku.mp4"
        // finds this row.
        WallpaperModel wallpaperModel = new WallpaperModel();
        wallpaperModel.wallpaperType=WallpaperModel.WALLPAPERTYPE_VIDEO;
        wallpaperModel.path_type=WallpaperModel.PATH_TYPE_PACKAGE;
        wallpaperModel.path="miku.mp4";
        wallpaperModel.cover_image="2131165323";
        wallpaperModel.name="初音";
        wallpaperModel.content="内置测试视频";
        WallpaperDatabaseHandler.insert(wallpaperModel);

        WallpaperModel wallpaperModel2=new WallpaperModel();
        wallpaperModel2.wallpaperType=WallpaperModel.WALLPAPERTYPE_LIVE2d2;
        wallpaperModel2.path_type=WallpaperModel.PATH_TYPE_PACKAGE;
        // The path is the four-letter string "null", not a null reference, so path comparisons
        // such as equals in WallpaperPreview still work on this record.
        wallpaperModel2.path="null";
        wallpaperModel2.cover_image="2131165305";
        wallpaperModel2.name="雷姆";
        wallpaperModel2.content="live2d动画";
        WallpaperDatabaseHandler.insert(wallpaperModel2);
    }

    /*---------------顶部和侧边菜单逻辑-----------------*/

    //菜单按钮操作
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button is handled, and it opens the drawer from the start edge.
        // Returning true marks every item as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            default:
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK) {
            if (requestCode == openVideoFileRequestCode) {
                // "paths" is the list extra the picker returns. fabOnClick asks for single
                // selection, so only the first entry is used; picking one .mp4 gives a one-element
                // list.
                final List<String> list = data.getStringArrayListExtra("paths");
                new Thread(new Runnable() {
                @Override
                public void run() {
                // WallpaperPreview reads this object back with
                // getSerializableExtra("wallpaperContent"), so the key and type must match there.
                // PATH_TYPE_OUTSIDE lets its task save the file as a new record.
                Intent intent = new Intent(MainActivity.this,WallpaperPreview.class);
                WallpaperContent wallpaperContent = new WallpaperContent();
                wallpaperContent.path=list.get(0);
                wallpaperContent.wallpaperType = WallpaperContent.WALLPAPERTYPE_VIDEO;
                wallpaperContent.path_type = WallpaperContent.PATH_TYPE_OUTSIDE;
                    intent.putExtra("wallpaperContent",wallpaperContent);
                    startActivity(intent);
                }
            }).start();

            }
        }
    }

    /*----------------主页面fragment逻辑-----------------*/

    //设置主页面fragment
    private void setMainFrame(Fragment fragment) {
        //如果试图设置的fragment已经被使用
        if (this.fragment==fragment){
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //清除fragment
        if (this.fragment!=null)
            transaction.remove(this.fragment);
        //挂载fragment
        transaction.replace(R.id.frame_main_panel, fragment);
        // commit schedules the transaction rather than running it at once. The field is updated
        // immediately, so later calls see the new fragment even before it is attached.
        transaction.commit();
        //改变fragment全局变量
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // An item id with no case leaves the page and mainFrameNow unchanged, but the drawer still
        // closes and the button is rechecked.
        switch (item.getItemId()) {
            case R.id.menu_about:
                setMainFrame(new AboutFrame());
                mainFrameNow=MainFrameNow.menu_about;
                break;
            case R.id.menu_setting:
                setMainFrame(new SettingFrame());
                mainFrameNow=MainFrameNow.menu_setting;
                break;
            case R.id.menu_feedback:
                setMainFrame(new FeedbackFrame());
                mainFrameNow=MainFrameNow.menu_feedback;
                break;
            case R.id.menu_live2d:
                setMainFrame(new Live2dFrame());
                mainFrameNow=MainFrameNow.menu_live2d;
                break;
            case R.id.menu_video:
                setMainFrame(new VideoFrame());
                mainFrameNow=MainFrameNow.menu_video;
                break;


        }
        drawerLayout.closeDrawers();
        checkFab();
        return true;
    }

    /**
     * INVISIBLE hides the button but keeps its layout space. Only the video and live2d pages, the
     * two with an action in fabOnClick, show it.
     */
    private void checkFab(){
        switch (mainFrameNow){
            case menu_video:
                fab.setVisibility(View.VISIBLE);
                break;
            case menu_live2d:
                fab.setVisibility(View.VISIBLE);
                break;
            case menu_about:
                fab.setVisibility(View.INVISIBLE);
                break;
            case menu_setting:
                fab.setVisibility(View.INVISIBLE);
                break;
            case menu_feedback:
                fab.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void fabOnClick(){
        switch (mainFrameNow){
            case menu_video:
                // Filters .mp4 and .mkv files in single-selection mode. The chosen path returns
                // through onActivityResult under openVideoFileRequestCode.
                LFilePicker filePicker=new LFilePicker();
                filePicker.withActivity(MainActivity.this)
                .withTitle("选择一个视频文件")
                .withFileFilter(new String[]{".mp4",".mkv"})
                .withMutilyMode(false)
                .withRequestCode(openVideoFileRequestCode)
                .start();
                break;
            case menu_live2d:
                Snackbar.make(fab, "目前还不能加载自定义live2d动画", Snackbar.LENGTH_LONG).show();
                break;
                default:
        }
    }
/*-------------File逻辑-----------------*/


    //检查读写权限
    private void checkpermission() {
        // Only the write permission is checked, but read and write are requested together. The
        // answer arrives in onRequestPermissionsResult under permissionRequestCode.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.w("MainActivity", "没有授权读写权限，正在请求读写权限");
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            }, permissionRequestCode);
        } else {
            Logger.i("MainActivity", "已经获得读写权限");

        }
    }

    //监听系统授权消息
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first result, the write permission as first in the requested array, decides
            // the outcome. An empty array, which Android returns when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.i("MainActivity", "权限获取成功");
                Snackbar.make(fab, "权限获取成功！", Snackbar.LENGTH_LONG).show();
            } else {
                Logger.w("MainActivity", "用户拒绝了权限获取");
                // The snackbar action calls checkpermission again, so the user can retry straight
                // from the denial message.
                Snackbar.make(fab, "没有读写权限不能加载外部资源呦！", Snackbar.LENGTH_LONG).setAction("重新授权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //尝试重新授权
                        checkpermission();
                    }
                }).show();
            }
        }
    }
    //异步壁纸设置
    public class WallpaperTask extends AsyncTask<WallpaperContent, Integer, Boolean> {

        /**
         * Needs at least one argument, and only the first content is used.
         */
        @Override
        protected Boolean doInBackground(WallpaperContent... wallpaperContents) {
            Logger.i("LoadingTask", "正在设置壁纸");
            return setWallpaper(wallpaperContents[0]);
        }

        private Boolean setWallpaper(WallpaperContent wallpaperContent) {
            Logger.i("LoadingTask", wallpaperContent.path);
            WallpaperContentHandler.setWallpaperContent(wallpaperContent);
            // Always reports success, so onPostExecute always goes on to the live wallpaper
            // chooser.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            //跳转预览页面
            Intent intent=new Intent(MainActivity.this,WallpaperPreview.class);
            // This intent carries no "wallpaperContent" extra, so WallpaperPreview opens with null
            // content. The chooser started next, preset to the wallpaper service component, opens
            // on top of it.
            startActivity(intent);
            if (aBoolean) {
                Intent changeIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                changeIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.cyrito.livewallpaper", "com.cyrito.livewallpaper.service.MyWallpaperService"));
                startActivity(changeIntent);
            }
            Logger.i("LoadingTask", "壁纸设置完成");
        }
    }

    //定义活动枚举变量
    enum MainFrameNow{
        /**
         * Each constant pairs with one drawer menu id in onNavigationItemSelected. checkFab and
         * fabOnClick switch on these constants, so adding a page needs a case in all three.
         */
        menu_video,
        menu_live2d,
        menu_setting,
        menu_about,
        menu_feedback
    }
}
