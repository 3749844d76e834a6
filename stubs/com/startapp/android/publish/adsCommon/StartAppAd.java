package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Stand-in for the StartApp interstitial ad (an ad service, not rebuilt here): it shows nothing
 * and answers adNotDisplayed at once, so the step behind the ad goes on. No network.
 */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void showAd(AdDisplayListener listener) {
        // Never shows an ad, unlike StartApp.
        listener.adNotDisplayed(null);
    }

    public void onBackPressed() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
