// Stand-in for the AdColony SDK: a configured zone fills on the main looper, any other zone does
// not. Nothing is fetched.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AdColony {

    private static List<String> zones = Arrays.asList();

    public static void configure(Activity activity, String appId, String... zoneIds) {
        zones = Arrays.asList(zoneIds);
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        final boolean filled = zones.contains(zoneId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled)
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                else
                    listener.onRequestNotFilled(new AdColonyZone());
            }
        });
    }
}
