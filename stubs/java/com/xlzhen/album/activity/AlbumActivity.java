// Stand-in for the xlzhen album picker (com.xlzhen.album), a library not served by Maven Central.
// Lists the images it finds (MediaStore, then the external Pictures dir); tapping one adds it to the
// selection, and when extra "MAX_Length" are chosen it returns resultCode 10086 with the absolute paths
// in String[] extra "pictureSelectCount". Its layout is built in code, so it adds no resources.
package com.xlzhen.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {
    private final List<String> paths = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findImages();
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText("没有找到图片");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (!selected.contains(path)) {
                    selected.add(path);
                }
                if (selected.size() >= getIntent().getIntExtra("MAX_Length", 1)) {
                    setResult(10086, new Intent().putExtra("pictureSelectCount", selected.toArray(new String[0])));
                    finish();
                }
            }
        });
        setContentView(root);
    }

    private void findImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && !paths.contains(file.getAbsolutePath())
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".gif"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }
}
