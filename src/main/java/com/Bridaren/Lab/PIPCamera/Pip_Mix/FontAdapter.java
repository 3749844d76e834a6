/*
 * Keeps AssetListAdapter's folder, names and ids but replaces getView, so each row is a TextView
 * showing the font's file name without ".ttf", drawn in that font.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Bridaren.Lab.PIPCamera.R;

/**
 * The text tool's fonts (assets pip_Font), each name shown in its own font, with the file name
 * as the tag.
 */
public class FontAdapter extends AssetListAdapter {

    public FontAdapter(Context context, String[] fontNames) {
        super(context, "pip_Font", fontNames, R.layout.pip_item_font, R.id.itemfont);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        TextView text = (TextView) item.findViewById(viewId);
        text.setTag(names[position]);
        text.setText(names[position].replace(".ttf", ""));
        // The tag keeps the full file name while the label drops the extension, e.g. "Hand.ttf"
        // shows as "Hand". A new Typeface is created from the asset on every call.
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), folder + "/" + names[position]));
        return item;
    }
}
