/*
 * Serializable settings with defaults: first run true, voice off, voice size 0.8.
 */
package com.cyrito.livewallpaper.model;

import java.io.Serializable;

/**
 * 偏好设置
 */
public class Preferences implements Serializable {
    public boolean fistRun = true;

    public boolean setting_voice = false;

    public float setting_voice_size = 0.8f;
}
