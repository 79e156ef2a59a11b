package android_extrgbled_api;

/**
 * Stand-in for the handheld's RGB LED (not the device's driver): it records the mode it is set to.
 */
public class ExtrgbLed {
    private static volatile int mode = 0;

    public void set(int mode) {
        ExtrgbLed.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public void close() {
        mode = 0;
    }
}
