/*
 * Shows an int array of ARGB colours, one plain View per colour filled with it. getItem returns
 * the colour boxed as an Integer.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The text tool's colours, a swatch each.
 */
public class ColorAdapter extends BaseAdapter {
    public Context context;
    public int[] colors;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : new View(context);
        // Converts 40 density-independent pixels to pixels, e.g. 80 px at density 2.0. Recycled
        // views get the same size set again.
        int side = (int) (40 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new ViewGroup.LayoutParams(side, side));
        swatch.setBackgroundColor(colors[position]);
        return swatch;
    }
}
