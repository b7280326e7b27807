/*
 * Stand-in for the Unity Ads SDK, an ad service that is not rebuilt here. initialize loads one
 * video, which stays ready until show uses it; show tells every listener kept at that moment that
 * the video started and then finished. Nothing is displayed.
 */
package com.unity3d.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        ready = true;
    }

    /**
     * placementId is ignored and all placements share one flag, unlike Unity Ads.
     */
    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void show(Activity activity, String placementId) {
        ready = false;
        for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
