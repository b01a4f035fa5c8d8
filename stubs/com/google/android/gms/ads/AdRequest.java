// Stand-in for the ad service's request: ad services are not rebuilt here. A load reports at once
// on the main thread that it has finished.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    void load(final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
