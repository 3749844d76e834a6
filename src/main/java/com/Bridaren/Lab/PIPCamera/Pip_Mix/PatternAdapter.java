package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;

import com.Bridaren.Lab.PIPCamera.R;

/**
 * The mosaic tool's patterns (assets pip_Pattern); no pattern shows as chosen in erase mode.
 */
public class PatternAdapter extends AssetListAdapter {
    public PatternAdapter(Context context, String[] names) {
        super(context, "pip_Pattern", names, R.layout.pip_item_pattern, R.id.itmimg);
    }

    /**
     * Turning it off hides the highlight but keeps the stored position. The list must be refreshed
     * to show it.
     */
    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }
}
