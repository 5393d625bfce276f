/*
 * Settings screen that shows the stored voice switch and voice volume from PreferencesHandler and
 * writes each change back at once. A third button only shows a Snackbar.
 */
package com.cyrito.livewallpaper.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.handler.PreferencesHandler;
import com.cyrito.livewallpaper.model.Preferences;

public class SettingFrame extends Fragment {

    private Switch voiceSwitch;
    private Button button;
    private SeekBar seekBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_main_setting_layout,container,false);

        // Read once, only to set the controls' starting state; the listeners below read fresh
        // copies instead.
        final Preferences preferences= PreferencesHandler.getPreferences();

        voiceSwitch=view.findViewById(R.id.frame_setting_video_voice);
        seekBar=view.findViewById(R.id.frame_setting_video_voiceSize);
        button=view.findViewById(R.id.frame_setting_live2d_other);

        // The state is set before the listener is attached, so filling in the stored value does
        // not write it back.
        voiceSwitch.setChecked(preferences.setting_voice);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reading the preferences again on each change keeps the latest volume value,
                // rather than the copy captured when the view was made.
                Preferences preferences1=PreferencesHandler.getPreferences();
                preferences1.setting_voice=isChecked;
                PreferencesHandler.setPreferences(preferences1);
            }
        });

        // Volume is stored as a fraction and shown as a percentage: 0.5 becomes progress 50. The
        // cast truncates, so 0.359 becomes 35.
        seekBar.setProgress((int)(preferences.setting_voice_size*100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Preferences preferences2=PreferencesHandler.getPreferences();
                // Each progress change is written at once, whether the user made it or not;
                // progress 42 stores 0.42.
                preferences2.setting_voice_size=progress/100f;
                PreferencesHandler.setPreferences(preferences2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view,"目前还没有这个功能", Snackbar.LENGTH_LONG).show();
            }
        });


        return view;
    }
}
