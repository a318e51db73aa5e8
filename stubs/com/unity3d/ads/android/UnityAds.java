// Stand-in for Unity Ads 1.x: init's fetch completes on the main looper, and show() plays no
// video: it reports the video shown and watched to the end.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean fetched = false;
    private static String itemKey;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        fetched = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = true;
                listener.onFetchCompleted();
            }
        });
    }

    public static void changeActivity(Activity activity) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setZone(String zoneId, String key) {
        itemKey = key;
    }

    public static boolean canShow() {
        return fetched;
    }

    public static boolean show() {
        if (!fetched)
            return false;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(itemKey, false);
        listener.onHide();
        return true;
    }
}
