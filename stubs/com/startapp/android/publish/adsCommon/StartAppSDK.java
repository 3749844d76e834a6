package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad service's set-up (not rebuilt here): does nothing, no network.
 */
public class StartAppSDK {
    /**
     * Does nothing, unlike StartApp's set-up.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
