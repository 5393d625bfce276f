/*
 * Gives the Live2D 2 renderer a home in the engine package, passing the context straight through
 * for loading the model asset.
 */
package com.cyrito.livewallpaper.core.engine;

import android.content.Context;

import com.telvifen.core.version2.Live2DRenderer;

/**
 * Live2D 2 渲染器
 */
public class Live2d2GLRenderer extends Live2DRenderer {
    public Live2d2GLRenderer(Context context) {
        super(context);
    }
}
