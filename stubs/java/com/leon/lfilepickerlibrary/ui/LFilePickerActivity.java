/*
 * Stand-in for the LFilePicker library's picker screen: shows the title and lists the files under
 * external storage whose names end with one of the filters. Tapping one finishes with RESULT_OK
 * and its path in the "paths" string-list extra.
 */
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class LFilePickerActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FILTER = "fileFilter";

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] filter = getIntent().getStringArrayExtra(EXTRA_FILTER);
        collect(Environment.getExternalStorageDirectory(), filter == null ? new String[0] : filter);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        layout.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> chosen = new ArrayList<>();
                chosen.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", chosen));
                finish();
            }
        });
        layout.addView(list);
        setContentView(layout);
    }

    private void collect(File dir, String[] filter) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, filter);
                continue;
            }
            for (String suffix : filter) {
                if (file.getName().toLowerCase().endsWith(suffix)) {
                    paths.add(file.getPath());
                    break;
                }
            }
        }
    }
}
