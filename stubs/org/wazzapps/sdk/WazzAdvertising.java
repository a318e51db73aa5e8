// Stand-in for the Wazzapps SDK's advertising: loading completes on the main looper, and
// showAd() draws nothing, logs the tracked activity and uses the ad up.
package org.wazzapps.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WazzAdvertising {

    private final Activity activity;
    private boolean ready = false;

    public WazzAdvertising(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        Log.d("WazzAdvertising", "show in " + ((WazzTrackedActivity) activity).getActivityName());
    }
}
