/*
 * Exercises the mod install screen under Robolectric and the ads shown along each of its paths.
 * The paths covered are the storage permission request, extraction of the bundled archive into
 * external storage, the follow-up rating dialog, and the play button that launches a game package
 * or offers its store page. Helpers grant permissions before the activity is built, click install
 * and advance the main looper so delayed work runs, and find and press the latest alert dialog.
 * Tests read the activity's prefs for the "done" and "rated" flags and use the UnityAds ready flag
 * and the StartApp log lines to tell which ad was shown.
 */
package us.LorneRex.LEGO;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.LorneRex.LEGO.MenuActivityTest.startAppLogs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ModInstallActivityTest {

    /**
     * Order matters: the permission request and the results passed back are compared position by
     * position with this array.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /**
     * Permissions are granted before setup so the activity finds them already held; with false
     * nothing is granted and the install button has to ask for them.
     */
    private static ModInstallActivity start(boolean granted) {
        if (granted) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return Robolectric.buildActivity(ModInstallActivity.class).setup().get();
    }

    private static void install(ModInstallActivity activity) {
        activity.findViewById(R.id.stdnpgtjsar).performClick();
        // Install posts its finishing steps to the main looper; five seconds of looper time covers
        // the toast, the dismissal of the progress dialog and the completion dialog that the tests
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static AlertDialog dialog(String title) {
        // Asserting the title here makes a test fail at the lookup if a different dialog is the
        // latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs any work the click posts, such as starting an activity, before the caller
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installAsksForStoragePermissionsAndRunsOnlyOnceGranted() {
        ModInstallActivity activity = start(false);
        activity.findViewById(R.id.stdnpgtjsar).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The install button requests both storage permissions together under request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED; a denied result for code 1 uses
        // up the ready video instead of installing.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {-1, -1});
        assertFalse(UnityAds.isReady("video"));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A result under another code, here 2, does not install even with the permissions held: it
        // logs one StartApp interstitial and leaves done unset.
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {0, 0});
        assertEquals(List.of("interstitial shown"), startAppLogs());
        assertFalse(activity.prefs.getBoolean("done", false));

        // Only a granted result for code 1 runs the install, which sets done.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {0, 0});
        assertTrue(activity.prefs.getBoolean("done", false));
    }

    @Test
    public void installExtractsTheBundledModThenAsksForARating() throws Exception {
        ModInstallActivity activity = start(true);
        activity.findViewById(R.id.stdnpgtjsar).performClick();
        // Extraction happens during the click itself: the progress dialog is still up and done is
        // already set before the looper advances.
        assertTrue(activity.progressDialog.isShowing());
        assertTrue(activity.prefs.getBoolean("done", false));
        try (ZipInputStream zip = new ZipInputStream(activity.getAssets().open("sefsefg.zip"))) {
            // readAllBytes on a ZipInputStream reads only to the end of the current entry, so each
            // entry is compared with the file of the same name under games/com.mojang in external
            // storage.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                assertArrayEquals(zip.readAllBytes(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/" + entry.getName()).toPath()));
            }
        }

        // Advancing the looper runs the delayed finish: success toast, progress dialog dismissed,
        // then the completion dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Installation successful", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        // Accepting opens the app's own store page and records rated; with rated set, a later
        // install shows no completion dialog, as the next test checks.
        press(dialog("Installation completed!"), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=us.LorneRex.LEGO", store.getDataString());
        assertTrue(activity.prefs.getBoolean("rated", false));
    }

    @Test
    public void declinedRatingAndLaterInstallsShowAdsAndReuseTheCachedArchive() {
        ModInstallActivity activity = start(true);
        install(activity);
        // Declining plays the ready video and leaves rated false.
        press(dialog("Installation completed!"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(UnityAds.isReady("video"));
        assertFalse(activity.prefs.getBoolean("rated", false));

        File cached = new File(activity.getCacheDir(), "SirenheadR.zip");
        // An old timestamp, 1000 ms after the epoch, marks the cached copy, so any rewrite of the
        // file would change it.
        assertTrue(cached.setLastModified(1000));
        // commit writes at once, so the next install reads rated as true.
        activity.prefs.edit().putBoolean("rated", true).commit();
        install(activity);
        // With rated set no completion dialog follows, so the progress dialog is still the latest
        // alert.
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
        // The video was used up by the decline, so this install falls back to a StartApp
        // interstitial, the only one logged in the test.
        assertEquals(List.of("interstitial shown"), startAppLogs());
        // The unchanged timestamp shows the second install reused the cached archive instead of
        // copying it again.
        assertEquals(1000, cached.lastModified());
    }

    @Test
    public void installThatCannotCopyTheArchiveReportsItAndStoresNothing() throws Exception {
        ModInstallActivity activity = start(true);
        File cache = activity.getCacheDir();
        // Replacing the cache folder with a plain file makes copying the archive into it fail.
        assertTrue(cache.delete() && cache.createNewFile());
        activity.findViewById(R.id.stdnpgtjsar).performClick();
        // The failure is reported during the click, with no looper advance: toast shown, progress
        // dialog closed, done left false.
        assertEquals("Installation failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(activity.prefs.getBoolean("done", false));
    }

    @Test
    public void playWithoutModAsksForItAndItsButtonShowsAnAd() {
        ModInstallActivity activity = start(true);
        activity.findViewById(R.id.egimafjcmffsmsexf).performClick();
        // With done unset, play asks for the mod; declining plays the video and starts nothing.
        press(dialog("No MOD installed"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(UnityAds.isReady("video"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playWithModRunsTheGameAfterAReadyVideoOrAtOnce() {
        ComponentName game = new ComponentName("com.example.package", "com.example.package.Game");
        // Registers a launcher activity for the package the screen launches, so the package
        // manager can resolve a launch intent for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
        ModInstallActivity activity = start(true);
        activity.prefs.edit().putBoolean("done", true).commit();

        // A ready video is played first, and the game starts when it finishes.
        activity.findViewById(R.id.egimafjcmffsmsexf).performClick();
        assertFalse(UnityAds.isReady("video"));
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
        // With no video ready, the game starts at once.
        activity.findViewById(R.id.egimafjcmffsmsexf).performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
        // initialize makes a video ready again, so the third click takes the video path once more.
        UnityAds.initialize(activity, MenuActivity.unityAdsID, false);
        activity.findViewById(R.id.egimafjcmffsmsexf).performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
        // Each click starts the game exactly once; the video path adds no second start.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void runGameWithoutTheGameOffersItsStorePageOrAnAd() {
        ModInstallActivity activity = start(true);
        activity.prefs.edit().putBoolean("done", true).commit();
        activity.findViewById(R.id.egimafjcmffsmsexf).performClick();
        // With done set but no game package present, play shows this dialog, which is pressed
        // twice below.
        AlertDialog noGame = dialog("No game installed");

        press(noGame, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.mojang.minecraftpe", store.getDataString());
        // Masking checks only that NEW_TASK is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        press(noGame, AlertDialog.BUTTON_NEGATIVE);
        // Declining logs one StartApp interstitial.
        assertEquals(List.of("interstitial shown"), startAppLogs());
    }

    @Test
    public void hasPermissionsIsTrueForNullArgumentsElseOnlyWhenAllAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // A null context or a null permission array counts as granted; otherwise every listed
        // permission must be held, so one of two is not enough.
        assertTrue(ModInstallActivity.hasPermissions(null, STORAGE));
        assertTrue(ModInstallActivity.hasPermissions(app, (String[]) null));
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        assertFalse(ModInstallActivity.hasPermissions(app, STORAGE));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(ModInstallActivity.hasPermissions(app, STORAGE));
    }
}
