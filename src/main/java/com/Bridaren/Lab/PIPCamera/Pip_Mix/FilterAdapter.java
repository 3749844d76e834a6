package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;

import com.Bridaren.Lab.PIPCamera.R;

/**
 * The editor's filter thumbnails (assets pip_Filter); entry 0 is "no filter".
 */
public class FilterAdapter extends AssetListAdapter {
    public FilterAdapter(Context context, String[] names) {
        // Thumbnails come from assets/pip_Filter and are drawn into the shared pattern item
        // layout.
        super(context, "pip_Filter", names, R.layout.pip_item_pattern, R.id.itmimg);
    }
}
