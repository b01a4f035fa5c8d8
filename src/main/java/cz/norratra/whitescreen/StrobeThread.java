package cz.norratra.whitescreen;

import android.os.Handler;
import android.os.Looper;

/**
 * Flashes on the main thread: each run() makes one step, turnFlashOn() and turnFlashOff() in turn,
 * and posts itself again after getStrobe() ms for as long as isTorchOn() is true.
 */
public class StrobeThread implements Runnable {

    private final StrobeSupport strobeSupport;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean flashOn;

    public StrobeThread(StrobeSupport strobeSupport) {
        this.strobeSupport = strobeSupport;
    }

    @Override
    public void run() {
        // A step still pending is dropped, so a new run never flashes beside an old one.
        handler.removeCallbacks(this);
        if (!strobeSupport.isTorchOn()) {
            return;
        }
        flashOn = !flashOn;
        if (flashOn) {
            strobeSupport.turnFlashOn();
        } else {
            strobeSupport.turnFlashOff();
        }
        handler.postDelayed(this, strobeSupport.getStrobe());
    }
}
