package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp ad service's ad (not rebuilt here): nothing is ever shown.
 */
public class Ad {
}
