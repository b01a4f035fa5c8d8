// Stand-in for the ad service's full-screen ad: ad services are not rebuilt here. show() puts up
// a Toast with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.load(adListener);
    }

    public void show() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }
}
