package com.Bridaren.Lab.PIPCamera;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initializes the image loader once for the whole app; Pip_ActivityGlass and Pip_ActivityEdit
 * call ImageLoader.getInstance().
 */
public class Pip_Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any ImageLoader call; Application.onCreate runs before any activity is
        // created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
