/*
 * Checks the handlers that keep app state under the files directory: preferences and the current
 * wallpaper content stored as files, the wallpaper list stored in a database, folder creation for
 * inside files, and the file logger. Every test starts as a fresh process, so the database helper
 * from an earlier test is never reused.
 */
package com.cyrito.livewallpaper.handler;

import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.model.Preferences;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {
    private File files;

    @Before
    public void setUp() throws Exception {
        // Also makes AsyncTasks run inline; files then points at the directory the handlers write
        // into.
        Robo.newProcess();
        files = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void preferencesDefaultWhenMissingOrEmptyAndSurviveARoundTrip() throws Exception {
        // A missing preferences file yields defaults, in which fistRun is true.
        assertTrue(PreferencesHandler.getPreferences().fistRun);
        // An empty file must also fall back to defaults rather than fail to parse; the default
        // voice size is 0.8.
        new File(files, "preferences.json").createNewFile();
        assertEquals(0.8f, PreferencesHandler.getPreferences().setting_voice_size, 0);

        Preferences preferences = new Preferences();
        preferences.fistRun = false;
        preferences.setting_voice = true;
        preferences.setting_voice_size = 0.3f;
        // Writing and then reading back must keep the changed values, including false for the
        // first-run flag.
        PreferencesHandler.setPreferences(preferences);
        Preferences read = PreferencesHandler.getPreferences();
        assertFalse(read.fistRun);
        assertTrue(read.setting_voice);
        assertEquals(0.3f, read.setting_voice_size, 0);
    }

    @Test
    public void wallpaperContentIsNullWhenMissingAndSurvivesARoundTrip() {
        // With nothing stored, the handler returns null rather than an empty object; the preview
        // fragment treats null as video.
        assertNull(WallpaperContentHandler.getWallpaperContent());
        WallpaperContent content = new WallpaperContent();
        content.wallpaperType = WallpaperContent.WALLPAPERTYPE_LIVE2d2;
        content.path_type = WallpaperContent.PATH_TYPE_PACKAGE;
        content.path = "model";
        WallpaperContentHandler.setWallpaperContent(content);
        WallpaperContent read = WallpaperContentHandler.getWallpaperContent();
        assertEquals(WallpaperContent.WALLPAPERTYPE_LIVE2d2, read.wallpaperType);
        assertEquals(WallpaperContent.PATH_TYPE_PACKAGE, read.path_type);
        assertEquals("model", read.path);
    }

    @Test
    public void databaseInsertsQueriesAndDeletesRows() {
        // A fresh process starts with an empty table.
        assertTrue(WallpaperDatabaseHandler.query().isEmpty());
        for (String name : new String[]{"a", "b"}) {
            WallpaperModel model = new WallpaperModel();
            model.name = name;
            model.wallpaperType = WallpaperModel.WALLPAPERTYPE_VIDEO;
            model.path_type = WallpaperModel.PATH_TYPE_OUTSIDE;
            model.path = "/sdcard/" + name + ".mp4";
            model.cover_image = "cover";
            model.content = "content";
            model.last_use_time = "now";
            model.use_times = 3;
            WallpaperDatabaseHandler.insert(model);
        }
        List<WallpaperModel> rows = WallpaperDatabaseHandler.query();
        assertEquals(2, rows.size());
        // Rows come back in insertion order, so the first is "a", and every column must read back
        // as it was written.
        WallpaperModel first = rows.get(0);
        assertEquals("a", first.name);
        assertEquals(WallpaperModel.WALLPAPERTYPE_VIDEO, first.wallpaperType);
        assertEquals(WallpaperModel.PATH_TYPE_OUTSIDE, first.path_type);
        assertEquals("/sdcard/a.mp4", first.path);
        assertEquals("cover", first.cover_image);
        assertEquals("content", first.content);
        assertEquals("now", first.last_use_time);
        assertEquals(3, first.use_times);

        WallpaperDatabaseHandler.delete(first.id);
        // Deleting an id that doesn't exist, such as 999, must leave the table untouched rather
        // than fail.
        WallpaperDatabaseHandler.delete(999);
        rows = WallpaperDatabaseHandler.query();
        assertEquals(1, rows.size());
        assertEquals("b", rows.get(0).name);
    }

    @Test
    public void insideFilesGetTheirFirstFolderMade() {
        // The path resolves under the files directory; the gui folder is made, but the file itself
        // is not created.
        File file = IO.getInsideFile("gui/temp/123.txt");
        assertEquals(new File(files, "gui/temp/123.txt"), file);
        assertTrue(new File(files, "gui").isDirectory());
        assertFalse(file.exists());
    }

    @Test
    public void loggerKeepsInfoWarningsAndErrorsButNotDebug() throws Exception {
        // Each kept level appends tag, a colon and space, the message and a newline to log.txt;
        // the debug line is never written, so the file holds exactly three lines.
        Logger.i("A", "info");
        Logger.w("B", "warn");
        Logger.e("C", "error");
        Logger.d("D", "debug");
        assertEquals("A: info\nB: warn\nC: error\n", new String(Files.readAllBytes(new File(files, "log.txt").toPath()), "UTF-8"));
    }
}
