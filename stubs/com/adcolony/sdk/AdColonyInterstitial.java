// Stand-in for AdColony's interstitial: show() draws nothing, logs and reports it opened; an ad
// shows once.
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean expired = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (expired)
            return false;
        expired = true;
        Log.d("AdColonyInterstitial", "show");
        listener.onOpened(this);
        return true;
    }

    public boolean isExpired() {
        return expired;
    }
}
