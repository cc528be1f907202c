// Stand-in for Google Mobile Ads' ad listener (an ad service that cannot be had here). No ad is
// ever shown, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
