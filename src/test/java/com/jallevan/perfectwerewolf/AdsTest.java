package com.jallevan.perfectwerewolf;

import static com.jallevan.perfectwerewolf.MainActivityTest.click;
import static com.jallevan.perfectwerewolf.MainActivityTest.grid;
import static com.jallevan.perfectwerewolf.MainActivityTest.launch;
import static com.jallevan.perfectwerewolf.MainActivityTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String ZONE = "YOUR_ADCOLONY_ZONE_ID";

    /** Taps item 9's lock overlay and answers yes to the offer; the answer runs on the next idle. */
    private static void offerAccepted(MainActivity activity) {
        grid(activity).getChildAt(13).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlock), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String unlocked(MainActivity activity) {
        return activity.getSharedPreferences("var_" + activity.getPackageName(), 0).getString("unlocked_0_9", "");
    }

    @Test
    public void watchedVideoUnlocksItem() {
        MainActivity activity = launch();
        View lock = grid(activity).getChildAt(13);
        assertEquals("unlocked_0_9", lock.getTag());
        offerAccepted(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", unlocked(activity));
        assertEquals(View.INVISIBLE, lock.getVisibility());
        grid(activity).getChildAt(12).performClick();
        assertEquals(4, state(activity));
    }

    @Test
    public void noVideoShowsToastAndSkippedVideoUnlocksNothing() {
        MainActivity activity = launch();
        UnityAdsLoader loader = ReflectionHelpers.getField(activity, "unityAds");
        offerAccepted(activity);
        // A new fetch that has not completed when the answer runs: no video can show.
        UnityAds.init(activity, "UNITY_GAME_ID", loader);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
        assertEquals("", unlocked(activity));

        // The offer records its item while no video is ready; the video is then skipped.
        UnityAds.init(activity, "UNITY_GAME_ID", loader);
        loader.ShowVideoForItem("unlocked_0_9");
        loader.onVideoCompleted("video", true);
        assertEquals("", unlocked(activity));
        assertEquals(View.VISIBLE, grid(activity).getChildAt(13).getVisibility());
        grid(activity).getChildAt(12).performClick();
        assertEquals(0, state(activity));

        // The item is the one the offer recorded, whatever the SDK reports.
        loader.onVideoCompleted("video", false);
        assertEquals("1", unlocked(activity));
    }

    private static int logs(String tag, String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(start))
                count++;
        return count;
    }

    /** Back to the menu once more than 10 s have passed since the last interstitial. */
    private static void menuAfterGap(MainActivity activity) {
        ReflectionHelpers.setField(activity, "lastTimeAdShown", 0L);
        click(activity, R.id.repeat);
    }

    @Test
    public void interstitialOnReturnToMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Wazz first, whenever ready; then nothing within 10 s of the launch.
        click(activity, R.id.repeat);
        assertFalse(activity.wazzAd.isAdReady());
        assertEquals(1, logs("WazzAdvertising", "show"));
        click(activity, R.id.repeat);
        assertEquals(0, logs("AdColony", "onOpened") + logs("InterstitialAd", "show"));

        // AdColony after the gap; its next request is not filled, so AdMob's shows next.
        AdColony.configure(activity, "app");
        menuAfterGap(activity);
        assertEquals(1, logs("AdColony", "onOpened"));
        click(activity, R.id.repeat);
        assertEquals(0, logs("InterstitialAd", "show"));
        menuAfterGap(activity);
        assertEquals(1, logs("InterstitialAd", "show"));

        // Back from the background, the expired ad is requested again at once.
        AdColony.configure(activity, "app", ZONE);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AdColony.configure(activity, "app");
        menuAfterGap(activity);
        assertEquals(2, logs("AdColony", "onOpened"));

        // Its next request is not filled and is retried 3 s later.
        AdColony.configure(activity, "app", ZONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        menuAfterGap(activity);
        assertEquals(2, logs("AdColony", "onOpened"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        menuAfterGap(activity);
        assertEquals(3, logs("AdColony", "onOpened"));
    }
}
