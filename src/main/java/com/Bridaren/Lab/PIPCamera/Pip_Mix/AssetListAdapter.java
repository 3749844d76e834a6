/*
 * Shows one image per asset file name, read from a single assets folder, and subclasses supply
 * that folder, the item layout and the view id. For each row getView reuses the recycled view or
 * inflates layoutId, finds viewId, tags it with the file name, decodes the asset into it and
 * paints the row background from selectedPosition and selectionEnabled. setSelectedPosition only
 * stores the index, so the highlight moves the next time getView runs for the affected rows.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.Bridaren.Lab.PIPCamera.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the files of one assets folder. Here each is an image, shown in the item layout's image
 * view with its file name as the tag; the selected position is highlighted while selection is
 * enabled.
 */
public class AssetListAdapter extends BaseAdapter {
    public Context context;
    public String folder;
    public String[] names;
    public int layoutId;
    public int viewId;
    /**
     * -1 matches no position, so nothing is highlighted until a selection is set;
     * GlassStyleAdapter starts it at 0 instead.
     */
    public int selectedPosition = -1;
    public boolean selectionEnabled = true;

    public AssetListAdapter(Context context, String folder, String[] names, int layoutId, int viewId) {
        this.context = context;
        this.folder = folder;
        this.names = names;
        this.layoutId = layoutId;
        this.viewId = viewId;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old bitmap and background until they are overwritten below, so
        // both are set again on every call.
        View item = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        ImageView image = (ImageView) item.findViewById(viewId);
        image.setTag(names[position]);
        try {
            // The path is relative to the assets root, e.g. folder "pip_Sticker" and name "a.png"
            // open "pip_Sticker/a.png". On an IOException the stack trace is printed and the image
            // keeps whatever it showed before.
            InputStream in = context.getAssets().open(folder + "/" + names[position]);
            image.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The row is highlighted only when both conditions hold, so PatternAdapter's erase mode
        // can hide the highlight without losing selectedPosition.
        item.setBackgroundColor(selectionEnabled && position == selectedPosition
                ? ContextCompat.getColor(context, R.color.edit_footer_item_selector) : Color.TRANSPARENT);
        return item;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
