// Stand-in for AdMob's AdListener (Google Mobile Ads SDK), which can't be had here. See README.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
