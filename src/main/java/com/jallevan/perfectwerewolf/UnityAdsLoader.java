/*
 * Shows Unity Ads rewarded videos and reports which item each was shown for. The constructor
 * initializes the SDK with this object as listener; ShowVideoForItem records the item and shows a
 * video when one is ready; onVideoCompleted passes that recorded item to the callback unless
 * skipped.
 */
package com.jallevan.perfectwerewolf;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsLoader implements IUnityAdsListener {

    private UnityAdsLoaderCallback callback;
    private Activity mContext;

    public UnityAdsLoader(Activity context, boolean isTestMode, String gameId, UnityAdsLoaderCallback callback){
        this.mContext = context;
        this.callback = callback;

        // Initialize the Ads listener and service:
        UnityAds.init(context, gameId, this);
        UnityAds.changeActivity(context);
        UnityAds.setTestMode(isTestMode);
    }

    public interface UnityAdsLoaderCallback{
        void OnVideoWatched(String item);
    }

    /**
     * Static, so the last requested item is shared by every loader instance until the next
     * ShowVideoForItem call.
     */
    private static String item = null;
    public void ShowVideoForItem(String item){
        UnityAdsLoader.item = item;
        try{
            // Specify the zone:
            UnityAds.setZone("rewardedVideoZone", "video");
            if(UnityAds.canShow()){
                UnityAds.show();
            }
        }catch(Exception e){

        }
    }

    public boolean canShow(){
        return UnityAds.canShow();
    }

    public void onResume(){
        // Points the SDK back at the stored activity when the activity resumes.
        UnityAds.changeActivity(this.mContext);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String itemId, boolean skipped) {
        // The SDK's itemId argument is ignored; the static item is reported instead.
        if(!skipped){
            if(this.callback!=null){
                this.callback.OnVideoWatched(item);
            }
        }
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }
}
