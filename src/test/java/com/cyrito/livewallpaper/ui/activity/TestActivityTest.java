/*
 * Drives the debug screen under Robolectric by clicking its write, read, make-folder and make-file
 * buttons in that order. It then checks three results: the row written to the wallpaper database,
 * the log entry recording what was read back, and the folders made under the app's files folder.
 */
package com.cyrito.livewallpaper.ui.activity;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void buttonsWriteAndReadARowAndMakeFolders() throws Exception {
        Robo.newProcess();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Order matters: the read button is clicked after the write, so the log entry checked
        // below can only hold the name the write just stored.
        for (int button : new int[]{R.string.test_write, R.string.test_read, R.string.test_write_dir, R.string.test_write_file}) {
            Robo.withText(activity.getWindow().getDecorView(), activity.getString(button)).performClick();
        }
        assertEquals("测试名字", WallpaperDatabaseHandler.query().get(0).name);
        // The log is decoded as UTF-8 because the expected entry holds Chinese text.
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("TestActivity: 读取结果为：测试名字__啊啊啊啊啊啊啊1"));
        assertTrue(new File(activity.getFilesDir(), "cover_images").isDirectory());
        // The file's absolute path is taken as relative to the files folder, whose first folder is made.
        assertTrue(new File(activity.getFilesDir(), "data").isDirectory());
    }
}
