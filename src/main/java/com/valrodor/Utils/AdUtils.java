/*
 * Loads and shows an AdMob interstitial. Both methods share one static InterstitialAd:
 * loadNewFullScreenAd replaces it with a fresh ad tied to the given activity and starts its load,
 * and showFullScreenAd calls that load and shows the ad from its onAdLoaded callback.
 */
package com.valrodor.Utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdUtils {
    /**
     * Replaced on every load, so only the most recently created ad can be reached.
     */
    private static InterstitialAd interstitial;

    public static void loadNewFullScreenAd(Activity activity){
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Create the InterstitialAd and set the adUnitId.
        interstitial = new InterstitialAd(activity);

        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

        interstitial.loadAd(adRequest);
    }

    public static void showFullScreenAd(Activity activity){
        loadNewFullScreenAd(activity);
        // The listener goes on the ad just created above, so show() runs only once that new
        // request has loaded; a failed load shows nothing.
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(interstitial.isLoaded()){
                    interstitial.show();
                    Log.d("AD_ERROR", "ad showed! + ");
                }else {
                    Log.d("AD_ERROR", "ad not load! + ");
                }
            }
        });
    }
}
