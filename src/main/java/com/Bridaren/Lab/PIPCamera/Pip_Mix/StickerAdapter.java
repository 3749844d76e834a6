/*
 * Sticker thumbnails from pip_Sticker, shown in the pip_item_sticker layout's itmimg1; everything
 * else comes from AssetListAdapter.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;

import com.Bridaren.Lab.PIPCamera.R;

/**
 * The editor's stickers (assets pip_Sticker).
 */
public class StickerAdapter extends AssetListAdapter {
    public StickerAdapter(Context context, String[] names) {
        super(context, "pip_Sticker", names, R.layout.pip_item_sticker, R.id.itmimg1);
    }
}
