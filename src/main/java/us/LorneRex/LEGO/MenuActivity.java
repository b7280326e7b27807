/*
 * Entry menu that opens the about and mod-install screens and shows ads. Its constants are the
 * single source for the ad cutoff time and the three SDK keys, which AboutActivity and
 * ModInstallActivity read directly. onCreate initializes the SDKs before any ad call can happen,
 * then binds three image buttons: two start activities, and the third only triggers ads(). Back
 * presses follow the same gated logic as the other screens.
 */
package us.LorneRex.LEGO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MenuActivity extends AppCompatActivity {

    private ImageView about;
    private ImageView getmod;
    private ImageView howto;
    private ImageView other;
    SharedPreferences prefs;
    Context context = this;
    Activity activity = this;
    /**
     * Every screen compares System.currentTimeMillis() to this with a strict greater-than; while
     * the clock is at or below it, ads() and onBackPressed do nothing.
     */
    public static final long show = 1634540400000L; /* ads are shown only after this moment (epoch millis) */
    /**
     * Passed to UnityAds.initialize in the onCreate of all three activities.
     */
    public static final String unityAdsID = "YOUR_UNITY_GAME_ID";
    public static final String startID = "YOUR_STARTAPP_APP_ID";
    public static final String flurryID = "YOUR_FLURRY_API_KEY";

    /**
     * The Unity video is used only if it is already loaded; isReady is polled, not awaited, so a
     * video still loading falls through to StartApp.
     */
    private void ads(){
        if (System.currentTimeMillis() > show) {
            if (UnityAds.isReady("video")) {
                UnityAds.show(activity, "video");
            } else {
                StartAppAd.showAd(activity);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() > show) {
            if (UnityAds.isReady("video")) {
                // A new listener is added on each press; it removes itself and finishes the menu
                // once the video ends, whatever the finish state.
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
        UnityAds.initialize(this, unityAdsID, false);
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, flurryID);
        StartAppSDK.init(this, startID, false);
        StartAppAd.disableSplash();
        setContentView(R.layout.eyyaaunfnvdnn);
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        this.about = findViewById(R.id.meudxhgriqbhlnjpnzborapdue);
        this.getmod = findViewById(R.id.puzjrqkjnnfsytusjofkecq);
        this.other = findViewById(R.id.lxjaexivpgmppqey);
        this.about.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The application context only supplies the package for the explicit component;
                // the launch itself goes through this activity's startActivity.
                startActivity(new Intent(MenuActivity.this.getApplicationContext(), AboutActivity.class));
            }
        });
        this.getmod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this.getApplicationContext(), ModInstallActivity.class));
            }
        });
        this.other.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ads();
            }
        });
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
