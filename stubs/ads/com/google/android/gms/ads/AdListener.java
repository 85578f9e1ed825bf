// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdUtils calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
