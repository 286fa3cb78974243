// Stand-in for FishBun: album screen built in code; lists MediaStore images, tap to pick, Done returns the picked Uris (RESULT_OK, extra "intent_path").
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AlbumActivity extends Activity {

    private final ArrayList<Uri> images = new ArrayList<>();
    private ArrayList<Uri> picked;
    private FishBun options;
    private TextView title;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = FishBun.current != null ? FishBun.current : FishBun.with(this);
        picked = new ArrayList<>(options.selected);
        final int pad = (int) (8 * getResources().getDisplayMetrics().density);
        final int cell = getResources().getDisplayMetrics().widthPixels / options.spanCount;

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(options.barColor);
        title = new TextView(this);
        title.setTextColor(options.titleColor);
        title.setTextSize(20);
        title.setPadding(2 * pad, 2 * pad, pad, 2 * pad);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPicking();
            }
        });
        bar.addView(done);

        adapter = new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(AlbumActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                boolean isPicked = picked.contains(images.get(position));
                image.setPadding(isPicked ? pad : 2, isPicked ? pad : 2, isPicked ? pad : 2, isPicked ? pad : 2);
                image.setBackgroundColor(isPicked ? options.barColor : Color.TRANSPARENT);
                if (options.imageAdapter != null) {
                    options.imageAdapter.loadImage(image, images.get(position));
                } else {
                    image.setImageURI(images.get(position));
                }
                return image;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(options.spanCount);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadImages();
        showCount();
    }

    /**
     * Unlike FishBun, which lists albums first and then their pictures, this stub puts every
     * external image, newest first, into one grid.
     */
    private void loadImages() {
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = options.exceptGif ? MediaStore.Images.Media.MIME_TYPE + " != 'image/gif'" : null;
        try (Cursor cursor = getContentResolver().query(media, new String[]{MediaStore.Images.Media._ID},
                selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(media, cursor.getLong(0)));
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "No permission to read photos", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(Uri uri) {
        if (!picked.remove(uri)) {
            if (picked.size() >= options.maxCount) {
                Toast.makeText(this, options.limitText, Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(uri);
            if (options.autoClose && picked.size() == options.maxCount) {
                finishPicking();
                return;
            }
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        title.setText(options.title + " (" + picked.size() + "/" + options.maxCount + ")");
    }

    private void finishPicking() {
        if (picked.size() < options.minCount) {
            Toast.makeText(this, options.nothingText, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, picked));
        finish();
    }
}
