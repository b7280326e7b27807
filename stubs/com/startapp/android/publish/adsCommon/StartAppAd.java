/*
 * Stand-in for the StartApp SDK, an ad service that is not rebuilt here: an interstitial is only
 * logged, never displayed.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    private static final String TAG = "StartAppAd";

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
        Log.i(TAG, "interstitial shown");
    }

    public static void onBackPressed(Context context) {
        Log.i(TAG, "interstitial shown on back press");
    }
}
