/*
 * Keeps one interstitial ad in a static field shared by the whole process. The ad is created and
 * loaded on construction and reloaded after each close, so a fresh one is ready for the next
 * showing. Each new helper replaces the previous ad.
 */
package com.dalravik.ringtone.makertool;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {
    static InterstitialAd interstitialAd;

    static int adCounter = 1;

    public InterstitialAdHelper(Context con) {
        initAd(con);
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void initAd(Context con) {
        interstitialAd = new InterstitialAd(con);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadAd();
            }

        });

        loadAd();
    }


    /**
     * Returns null until a helper has been constructed.
     */
    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
