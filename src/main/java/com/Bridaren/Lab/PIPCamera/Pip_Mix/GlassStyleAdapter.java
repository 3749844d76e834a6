package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;

import com.Bridaren.Lab.PIPCamera.R;

/**
 * The PIP styles' thumbnails (assets pip_Glass_Thumb); style 0 starts chosen.
 */
public class GlassStyleAdapter extends AssetListAdapter {
    public GlassStyleAdapter(Context context, String[] thumbNames) {
        super(context, "pip_Glass_Thumb", thumbNames, R.layout.pip_item_pattern, R.id.itmimg);
        // The first thumbnail is highlighted before any tap. The base default of -1 would
        // highlight none.
        selectedPosition = 0;
    }
}
