/*
 * Fragment that only inflates the feedback layout and returns it; it keeps no state and sets no
 * listeners.
 */
package com.cyrito.livewallpaper.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrito.livewallpaper.R;

public class FeedbackFrame extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager places it in the container.
        View view = inflater.inflate(R.layout.frame_main_feedback_layout,container,false);
        return view;
    }
}
