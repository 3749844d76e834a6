package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.net.Uri;

/**
 * Camera output when shared storage is not mounted: the app's FileProvider serves
 * getFilesDir()/temp_photo.jpg under its "files" path.
 */
public class PhotoUris {
    /**
     * The authority and path must match the app's FileProvider setup, or the URI cannot be
     * resolved.
     */
    public static final Uri fallbackUri = Uri.parse(
            "content://com.Bridaren.Lab.PIPCamera.my.package.name.provider/files/temp_photo.jpg");
}
