/*
 * Drives the menu screen and its two child screens under Robolectric. Navigation is checked by
 * reading back the intents each click starts. Ads are checked through the shared ready flag of
 * UnityAds and the messages StartAppAd writes to the log. Each screen's setup is expected to leave
 * a video ready, and a click or back press then either plays that video or, once it is used up,
 * falls back to a StartApp interstitial.
 */
package us.LorneRex.LEGO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * The three screens that share the back-press rule; both back-press tests walk this list, so
     * the count of three in the last assertion depends on its length.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(MenuActivity.class, AboutActivity.class, ModInstallActivity.class);

    /**
     * Messages logged under the StartAppAd tag, in order; showAd writes "interstitial shown" and
     * onBackPressed writes "interstitial shown on back press", so the list records which StartApp
     * calls ran. ModInstallActivityTest uses it too.
     */
    static List<String> startAppLogs() {
        return ShadowLog.getLogsForTag("StartAppAd").stream().map(item -> item.msg).toList();
    }

    @Test
    public void launcherOpensMenuWhoseButtonsOpenAboutAndModInstall() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to MenuActivity, so the manifest's launcher
        // entry is what is checked here.
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        assertNotNull(menu.findViewById(R.id.lxjaexivpgmppqey));

        menu.findViewById(R.id.meudxhgriqbhlnjpnzborapdue).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // sees only the intent that click started.
        Intent about = shadowOf(menu).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The first child of the content frame is the root of the layout the activity set, and its
        // background must be a plain colour for the cast to hold.
        View aboutRoot = ((ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(aboutScreen.getColor(R.color.about_screen), ((ColorDrawable) aboutRoot.getBackground()).getColor());

        menu.findViewById(R.id.puzjrqkjnnfsytusjofkecq).performClick();
        Intent getMod = shadowOf(menu).getNextStartedActivity();
        assertEquals(ModInstallActivity.class.getName(), getMod.getComponent().getClassName());
        ModInstallActivity install = Robolectric.buildActivity(ModInstallActivity.class, getMod).setup().get();
        assertNotNull(install.findViewById(R.id.stdnpgtjsar));
        assertNotNull(install.findViewById(R.id.egimafjcmffsmsexf));
    }

    @Test
    public void otherButtonShowsReadyVideoElseStartAppInterstitial() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View other = menu.findViewById(R.id.lxjaexivpgmppqey);
        // Setup leaves a video ready, so the first click plays it, which clears the ready flag and
        // logs nothing from StartApp.
        other.performClick();
        assertFalse(UnityAds.isReady("video"));
        assertTrue(startAppLogs().isEmpty());
        // With no video ready, the second click falls back to a single StartApp interstitial.
        other.performClick();
        assertEquals(List.of("interstitial shown"), startAppLogs());
    }

    @Test
    public void backPressWithReadyVideoFinishesEachScreenWhenItEnds() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Each screen's setup makes a video ready; the back press plays it, and the screen
            // must be finishing once the video reports its end, which UnityAds.show does before
            // returning.
            assertTrue(UnityAds.isReady("video"));
            activity.onBackPressed();
            assertFalse(UnityAds.isReady("video"));
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // No screen may fall back to StartApp while a video is ready.
        assertTrue(startAppLogs().isEmpty());
    }

    @Test
    public void backPressWithoutVideoUsesStartAppAndGoesBack() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Playing the video directly uses it up, so the back press that follows finds none
            // ready.
            UnityAds.show(activity, "video");
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // Exactly one back-press interstitial per screen, three in all.
        assertEquals(3, startAppLogs().stream().filter("interstitial shown on back press"::equals).count());
    }
}
