/*
 * Lists every file in the app_name folder on external storage once, in onCreate, and shows them in
 * a grid. An anonymous adapter reads the array, and the image loader loads each file. Pictures
 * saved later show up only when the activity is created again.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Bridaren.Lab.PIPCamera.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * My Creations: the pictures the editor saved into the app_name folder on shared storage, in a
 * grid.
 */
public class Pip_MyCreationActivity extends Activity {
    /**
     * Snapshot taken in onCreate; it is empty when the folder does not exist.
     */
    public File[] creations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_my_creation);
        File[] found = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        // listFiles gives null while nothing has been saved and the folder does not exist.
        creations = found != null ? found : new File[0];
        ((GridView) findViewById(R.id.gv_creation)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return creations.length;
            }

            @Override
            public Object getItem(int position) {
                return creations[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(Pip_MyCreationActivity.this);
                // parent.getWidth() is the grid's width, so each cell is a third of it tall, e.g.
                // a 1080 px grid gives 360 px cells.
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage("file://" + creations[position].getAbsolutePath(), image);
                return image;
            }
        });
    }
}
