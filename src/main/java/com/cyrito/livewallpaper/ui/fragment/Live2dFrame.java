/*
 * Lists the stored Live2D wallpapers in two RecyclerViews, one for entries bundled in the package
 * and one for outside entries. onCreateView shows lists kept from an earlier load at once, or the
 * loading panel when there are none, and in both cases starts LoadingTask. The task reads every
 * entry from WallpaperDatabaseHandler on a worker thread and keeps the WALLPAPERTYPE_LIVE2d2 ones.
 * It splits them by path type into the two model fields. onPostExecute then rebuilds both lists
 * with new adapters on the view stored in the view field.
 */
package com.cyrito.livewallpaper.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.cyrito.livewallpaper.ui.adapter.WallpaperItemAdapter;

import java.util.ArrayList;

public class Live2dFrame extends Fragment {

    private FrameLayout loadin_panel;
    private LinearLayout tips;
    private RecyclerView recyclerViewOut;
    private RecyclerView recyclerViewPac;
    private WallpaperItemAdapter outWallpaperItemAdapter;
    private WallpaperItemAdapter pacWallpaperItemAdapter;
    private View view;

    /**
     * Both are null until the first load finishes. They outlive the view, so a recreated view can
     * show them before reloading.
     */
    private ArrayList<WallpaperModel> outWallpaperModels;
    private ArrayList<WallpaperModel> pacWallpaperModels;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_main_wallpaper,container,false);

        loadin_panel=view.findViewById(R.id.video_frame_loading_panel);
        tips=view.findViewById(R.id.video_frame_tips);

        // Both lists are assigned by the same load, so checking the outside list stands for both.
        if (outWallpaperModels==null){
            loadin_panel.setVisibility(View.VISIBLE);
        }else {
            recyclerViewOut=view.findViewById(R.id.video_frame_outside_assets_list);
            // Cached outside entries start in a two-column grid; onPostExecute later replaces it
            // with a horizontal linear list.
            GridLayoutManager layoutManagerOut=new GridLayoutManager(getContext(),2);
            recyclerViewOut.setLayoutManager(layoutManagerOut);
            outWallpaperItemAdapter=new WallpaperItemAdapter(outWallpaperModels);
            recyclerViewOut.setAdapter(outWallpaperItemAdapter);

            recyclerViewPac=view.findViewById(R.id.video_frame_package_assets_list);
            LinearLayoutManager layoutManagerPac=new LinearLayoutManager(getContext());
            layoutManagerPac.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewPac.setLayoutManager(layoutManagerPac);
            pacWallpaperItemAdapter=new WallpaperItemAdapter(pacWallpaperModels);
            recyclerViewPac.setAdapter(pacWallpaperItemAdapter);

            loadin_panel.setVisibility(View.GONE);
        }

        // A reload runs on every view creation, even when cached lists were just shown.
        new LoadingTask().execute();

        // Stored so that onPostExecute, which runs later, can find the RecyclerViews of the latest
        // view.
        this.view=view;
        return view;
    }

    public class LoadingTask extends AsyncTask<Void,Integer,Boolean> {

        @Override
        protected Boolean doInBackground(Void... Voids) {
            ArrayList<WallpaperModel> wallpaperModels= WallpaperDatabaseHandler.query();
            ArrayList<WallpaperModel> outs=new ArrayList<WallpaperModel>();
            ArrayList<WallpaperModel> packages=new ArrayList<WallpaperModel>();

            Logger.d("VideoFrame","正在加载数据库数据");

            for (WallpaperModel wallpaperModel:wallpaperModels){
                // Entries of any other wallpaper type are dropped, and so are path types other
                // than outside or package.
                if (wallpaperModel.wallpaperType==WallpaperModel.WALLPAPERTYPE_LIVE2d2){
                    if (wallpaperModel.path_type==WallpaperModel.PATH_TYPE_OUTSIDE){
                        outs.add(wallpaperModel);
                    }
                    if (wallpaperModel.path_type==WallpaperModel.PATH_TYPE_PACKAGE){
                        packages.add(wallpaperModel);
                    }
                    Logger.d("VideoFrame","正在添加数据");
                }
            }

            // Each load replaces the older lists, so entries no longer stored leave them.
            pacWallpaperModels=packages;
            outWallpaperModels=outs;

            // Success depends on outside entries alone. With 0 outside and 3 package entries the
            // result is false, so the tips panel shows while the package list still holds 3 cards.
            if (outs.size()!=0){
                Logger.d("VideoFrame","加载完成");
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //设置内置资源列表
            recyclerViewPac=view.findViewById(R.id.video_frame_package_assets_list);
            LinearLayoutManager layoutManagerPac=new LinearLayoutManager(getContext());
            layoutManagerPac.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewPac.setLayoutManager(layoutManagerPac);
            pacWallpaperItemAdapter=new WallpaperItemAdapter(pacWallpaperModels);
            recyclerViewPac.setAdapter(pacWallpaperItemAdapter);
            //设置外部资源列表
            recyclerViewOut=view.findViewById(R.id.video_frame_outside_assets_list);
            LinearLayoutManager layoutManagerOut=new LinearLayoutManager(getContext());
            layoutManagerOut.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewOut.setLayoutManager(layoutManagerOut);
            recyclerViewOut.setAdapter(outWallpaperItemAdapter);
            // A fresh adapter wraps the list just loaded, while the old adapter still points at
            // the earlier list.
            outWallpaperItemAdapter=new WallpaperItemAdapter(outWallpaperModels);
            recyclerViewOut.setAdapter(outWallpaperItemAdapter);

            // The loading panel hides whether or not the load found anything.
            loadin_panel.setVisibility(View.GONE);
            if (success){
                tips.setVisibility(View.GONE);
            }else {
                tips.setVisibility(View.VISIBLE);
                Logger.w("VideoFrame","壁纸资源加载失败");
            }
        }
    }
}
