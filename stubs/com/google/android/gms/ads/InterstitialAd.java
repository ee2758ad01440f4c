// Stand-in for the ad service's InterstitialAd: loadAd readies a blank ad at once, and show()
// shows it once, then tells the listener it was closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {}
    /**
     * Ignored here; the real class requires an ad unit ID before loadAd.
     */
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener adListener) { listener = adListener; }
    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "blank interstitial shown");
        listener.onAdClosed();
    }
}
