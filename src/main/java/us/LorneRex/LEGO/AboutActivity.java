/*
 * Shows a static full-screen page and sets up the same ad and analytics SDKs as the other screens.
 * onCreate initializes Unity Ads, Flurry and StartApp with the shared keys held as constants in
 * MenuActivity, then inflates the layout. Leaving the page goes through onBackPressed, which is
 * gated by the MenuActivity.show cutoff and may play a Unity video before finishing.
 */
package us.LorneRex.LEGO;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class AboutActivity extends AppCompatActivity {

    SharedPreferences prefs;
    Context context = this;
    Activity activity = this;

    private void ads(){
        // Same gate as in MenuActivity: the Unity "video" placement is preferred, and the StartApp
        // interstitial is the fallback.
        if (System.currentTimeMillis() > MenuActivity.show) {
            if (UnityAds.isReady("video")) {
                UnityAds.show(activity, "video");
            } else {
                StartAppAd.showAd(activity);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Before the cutoff the press is swallowed: super.onBackPressed is not called, so the page
        // stays open.
        if (System.currentTimeMillis() > MenuActivity.show) {
            if (UnityAds.isReady("video")) {
                // The listener is registered just before show so that it sees this video's finish
                // and then calls finish(); an error callback does nothing and leaves the page
                // open.
                UnityAds.addListener(new UnityAdsListener());
                UnityAds.show(activity, "video");
            } else {
                StartAppAd.onBackPressed(this);
                super.onBackPressed();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UnityAds.initialize(this, MenuActivity.unityAdsID, false);
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, MenuActivity.flurryID);
        StartAppSDK.init(this, MenuActivity.startID, false);
        StartAppAd.disableSplash();
        setContentView(R.layout.juofxmabpojqxrl);
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

    }

    private class UnityAdsListener implements IUnityAdsListener {
        public void onUnityAdsReady(String placementId) {
        }

        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            UnityAds.removeListener(this);
            finish();
        }

        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        }

        public void onUnityAdsStart(String placementId) {
        }
    }

}
