/*
 * Installs a bundled mod archive into the game's data folder on external storage and then launches
 * the game. The install button checks storage permissions on API 23 and up, requesting them with
 * request code 1 and resuming in onRequestPermissionsResult; installMod then copies the asset to
 * the cache through decompressFile, unzips it and records a "done" flag in SharedPreferences. The
 * play button reads that flag: when it is set, runGame is called, possibly after a Unity video
 * through RunGameListener; when it is not, a dialog asks the user to install first. Most dialog
 * dismissals and failures fall back to ads(), which is gated by MenuActivity.show.
 */
package us.LorneRex.LEGO;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ModInstallActivity extends AppCompatActivity {

    /**
     * Resolved once at construction from the external storage root; decompressFile unzips into
     * this directory, giving for example <root>/games/com.mojang/.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/com.mojang/";
    SharedPreferences prefs;
    Context context = this;
    Activity activity = this;
    private ImageView install;
    private ImageView play;
    /**
     * Created in onCreate, so installMod must not run before onCreate; it is shown when
     * installation starts and cancelled on failure or in the delayed success callback.
     */
    ProgressDialog progressDialog;

    private void ads(){
        // Before the MenuActivity.show cutoff this method does nothing.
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
        // Same gate as in MenuActivity: before the cutoff the press is ignored and the screen
        // stays open.
        if (System.currentTimeMillis() > MenuActivity.show) {
            if (UnityAds.isReady("video")) {
                // UnityAdsListener finishes this activity after the video, whereas RunGameListener
                // launches the game instead.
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
        setContentView(R.layout.edeoljsniqehpuvzuskjnrxqul);
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        this.install = findViewById(R.id.stdnpgtjsar);
        this.play = findViewById(R.id.egimafjcmffsmsexf);
        this.install.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and up, where storage
                // permissions are granted at runtime.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!hasPermissions(context, perms)) {
                        // Request code 1 must match the check in onRequestPermissionsResult;
                        // installation resumes there rather than here.
                        requestPermissions(perms, 1);
                    } else {
                        installMod();
                    }
                } else {
                    installMod();
                }
            }
        });
        this.play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "done" is set by installMod. Without it, the game is not launched and the user is
                // asked to install first.
                if (ModInstallActivity.this.prefs.getBoolean("done", false)) {
                    if (UnityAds.isReady("video")) {
                        // runGame is then started by RunGameListener after the video finishes,
                        // not here.
                        UnityAds.addListener(new RunGameListener());
                        UnityAds.show(activity, "video");
                    } else {
                        runGame();
                    }
                } else {
                    // setCancelable(false) leaves the button as the only way out, so dismissing
                    // the dialog always goes through ads().
                    new AlertDialog.Builder(ModInstallActivity.this.context).setTitle("No MOD installed").setCancelable(false).setMessage("Please install the MOD first!").setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ads();
                        }
                    }).show();
                }
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Installing mod");
    }

    private void runGame() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which selects the dialog branch.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.example.package");
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            new AlertDialog.Builder(context).setTitle("No game installed").setCancelable(false).setMessage("Please install the Minecraft game first!").setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ads();
                }
            }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The market: scheme needs an app that handles it; if none does,
                        // startActivity throws and the catch shows an ad instead.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse("market://details?id=com.mojang.minecraftpe"));
                        context.startActivity(i);
                    } catch (Exception e) {
                        ads();
                    }
                }
            }).show();
        }
    }

    /**
     * Returns true below API 23, and also for a null context or a null array, so callers treat
     * those cases as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Returns on the first permission that is not granted, so for example read granted
                // but write denied yields false.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The grant state is re-read with hasPermissions rather than taken from grantResults; a
        // denial or an unexpected request code ends in ads(), and the user must press install
        // again.
        if (requestCode != 1 || !hasPermissions(this.context, permissions)) {
            ads();
        } else {
            installMod();
        }
    }

    /**
     * Installs the mod. The unzip runs synchronously on the UI thread,
     * "done" is stored right after it, and the success dialog appears 5 s later.
     */
    private void installMod() {
        try {
            // Any exception from show() is swallowed, so installation goes ahead without the
            // dialog.
            progressDialog.show();
        } catch (Exception e) {
        }
        // On failure the flag stays unset, so the play button keeps asking for installation.
        if (!decompressFile()) {
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), "Installation failed", Toast.LENGTH_LONG).show();
            return;
        }
        // commit() writes synchronously, so the flag is stored before the success dialog is
        // scheduled.
        this.prefs.edit().putBoolean("done", true).commit();
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    // The handler already runs on the main looper, so runOnUiThread executes this
                    // body immediately within that callback.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ModInstallActivity.this.getApplicationContext(), "Installation successful", Toast.LENGTH_LONG).show();
                            try {
                                progressDialog.cancel();
                            } catch (Exception e1) {
                            }
                            // The rate prompt appears only until "rated" is set; choosing no shows
                            // an ad without setting it, so the prompt comes back after the next
                            // install.
                            if (!ModInstallActivity.this.prefs.getBoolean("rated", false)) {
                                new AlertDialog.Builder(ModInstallActivity.this.context).setTitle("Installation completed!").setCancelable(false).setMessage("Please rate this app on Google Play").setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ads();
                                    }
                                }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            ads();
                                        }
                                        // The flag is set even when the store could not be opened,
                                        // so a failed launch still ends future rate prompts.
                                        SharedPreferences.Editor editor = ModInstallActivity.this.prefs.edit();
                                        editor.putBoolean("rated", true);
                                        editor.commit();
                                    }
                                }).show();
                            } else
                                ads();
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        handler.postDelayed(r, 5000);
    }

    public boolean decompressFile() {
        // An existing cached copy is reused, so the asset is copied only on the first install or
        // after the cache has been cleared.
        File file = new File(getCacheDir() + "/SirenheadR.zip");
        if (!file.exists()) {
            try (InputStream is = getAssets().open("sefsefg.zip")) {
                // The asset is held whole in memory before it is written to the cache file.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(buffer);
                }
            } catch (Exception e) {
                // A copy failure drops any partial copy and returns false, so installMod reports
                // it and the "done" flag is never written.
                file.delete();
                return false;
            }
        }
        // The method returns true once the archive is in the cache; the outcome of the unzip call
        // is not examined, so it affects neither the result nor the "done" flag.
        ZipArchive.unzip(file.getPath(), filePath, "");
        return true;
    }

    private class RunGameListener implements IUnityAdsListener {
        public void onUnityAdsReady(String placementId) {
        }

        /**
         * Runs the game after the video whatever the finish state, so a skipped video also
         * proceeds; on an error the listener stays registered and nothing is launched.
         */
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            UnityAds.removeListener(this);
            runGame();
        }

        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        }

        public void onUnityAdsStart(String placementId) {
        }
    }

    private class UnityAdsListener implements IUnityAdsListener {
        public void onUnityAdsReady(String placementId) {
        }

        /**
         * Closes this screen after the back-press video, whatever the finish state.
         */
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
