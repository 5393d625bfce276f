/*
 * Runs a wallpaper engine in preview mode on this fragment's own SurfaceView, choosing the engine
 * from the content held by the hosting WallpaperPreview activity. The engine is built and
 * configured when the view is inflated, created when the surface appears, and destroyed along with
 * the surface. Fragment resume and pause switch its visibility, and touches reach it only through
 * onTouchEvent.
 */
package com.cyrito.livewallpaper.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.core.engine.Live2d2WallpaperEngine;
import com.cyrito.livewallpaper.core.engine.VideoWallpaperEngine;
import com.cyrito.livewallpaper.core.engine.WallpaperEngine;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.ui.activity.WallpaperPreview;

/**
 * 在自己的SurfaceView中以预览模式运行WallpaperPreview给出的壁纸
 */
public class WallpaperPreviewFragment extends Fragment implements SurfaceHolder.Callback {
    /**
     * Set in onCreateView, so every later callback assumes the view has been inflated.
     */
    private WallpaperEngine wallpaperEngine;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
        // The host must be a WallpaperPreview, or this cast throws; the content it returns may be
        // null.
        WallpaperContent wallpaperContent = ((WallpaperPreview) getActivity()).getWallpaperContent();
        // Engines are picked as the services pick them: video content or none plays as video.
        if (wallpaperContent == null || wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_VIDEO) {
            wallpaperEngine = new VideoWallpaperEngine();
        } else {
            wallpaperEngine = new Live2d2WallpaperEngine();
        }
        // Preview mode and content are set before the surface exists, so the engine already has
        // them when onCreate runs.
        wallpaperEngine.setPreview(true);
        wallpaperEngine.setWallpaperContent(wallpaperContent);
        ((SurfaceView) view.findViewById(R.id.wallpaper_preview_surface)).getHolder().addCallback(this);
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The engine needs the holder and a context first, and only then the visibility that
        // starts playback.
        wallpaperEngine.onCreate(holder, getContext());
        wallpaperEngine.onVisibilityChanged(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The engine is released whenever the surface goes away, even if the fragment lives on.
        wallpaperEngine.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility also follows the fragment's lifecycle, so a paused preview stops and a
        // resumed one starts again.
        wallpaperEngine.onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        wallpaperEngine.onVisibilityChanged(false);
    }

    /**
     * Fragments receive no touch events of their own, so touches reach the engine only when
     * something calls this method.
     */
    public void onTouchEvent(MotionEvent motionEvent) {
        wallpaperEngine.onTouchEvent(motionEvent);
    }
}
