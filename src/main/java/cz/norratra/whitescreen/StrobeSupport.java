/*
 * The calls StrobeThread makes to toggle the flash, to keep going, and to get its delay.
 */
package cz.norratra.whitescreen;

public interface StrobeSupport {

    void turnFlashOn();

    void turnFlashOff();

    boolean isTorchOn();

    int getStrobe();
}
