package cz.norratra.whitescreen;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Loads a banner into the AdView on the main thread, and again every minute. */
public class ReloadAdsThread implements Runnable {

    private static final long RELOAD_MILLIS = 60000;

    private final AdView adView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ReloadAdsThread(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.loadAd(new AdRequest.Builder().build());
        handler.postDelayed(this, RELOAD_MILLIS);
    }
}
