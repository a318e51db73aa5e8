package com.jallevan.perfectwerewolf;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

public class AdColonyInterstitialWrapper {

    private final String TAG = "AdColony";
    private final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    private Activity mActivity = null;
    private boolean mFirstTime = true;

    private AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener adColonyInterstitialListener;

    /**
     * Created on the thread that builds the wrapper, so retries run on that thread's looper. That
     * thread must have a Looper, as the main thread does.
     */
    private Handler adcolonyReRequestHdl = new Handler();
    private Runnable adcolonyReRequestRunnable = new Runnable() {
        @Override
        public void run() {
            AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
        }
    };

    public void onCreate(Activity activity){

        mActivity = activity;
        mFirstTime = true;

        // Configure AdColony
        AdColony.configure(mActivity, ADCOLONY_APP_ID, ADCOLONY_ZONE_ID);

        adColonyInterstitialListener = new AdColonyInterstitialListener() {

            // AdColonyInterstitialListener callback methods for Interstitial ad
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {

                // A fill cancels any pending retry, so a late retry does not send a request while
                // an ad is ready.
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);

                adColonyInterstitial = ad;
                // Ad passed back in request filled callback, ad can now be shown
                Log.d(TAG, "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {

                Log.d(TAG, "AdColony interstitial failed to load");

                // Retry the request after a delay
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                // An unfilled zone is retried every 3000 ms (3 seconds) until a request fills or
                // the activity is destroyed. Removing first keeps at most one retry queued.
                if (mActivity != null)
                    adcolonyReRequestHdl.postDelayed(adcolonyReRequestRunnable, 3000);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d(TAG, "onOpened");

                // The pending retry is dropped so it does not add a second request to the one sent
                // below.
                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);

                // Request the next ad while this one is showing
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Request a new ad if ad is expiring
                AdColony.requestInterstitial(ADCOLONY_ZONE_ID, this);

                adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
                Log.d(TAG, "onExpiring");
            }

        };

        // Request an interstitial ad from AdColony with adColonyInterstitialListener
        AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
    }

    public void onResume(){
        // Requests again when nothing has filled yet or the held ad has expired, for example while
        // the app was in the background.
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            AdColony.requestInterstitial(ADCOLONY_ZONE_ID, adColonyInterstitialListener);
        }
    }

    public boolean isLoaded(){
        // An expired ad counts as not loaded, so check this before show().
        return adColonyInterstitial!=null && !adColonyInterstitial.isExpired();
    }

    public void show() {
        mFirstTime = false;

        // Show the ad
        adColonyInterstitial.show();
        adColonyInterstitial = null;
    }

    public void onDestroy(){
        // Drops the pending retry, and a request still out does not queue another.
        mActivity = null;
        adcolonyReRequestHdl.removeCallbacks(adcolonyReRequestRunnable);
    }
}
