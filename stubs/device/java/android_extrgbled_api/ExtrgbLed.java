package android_extrgbled_api;

/**
 * Stand-in for the handheld's RGB LED (not the device's driver): it records the mode it is set to;
 * a closed one takes no more settings.
 */
public class ExtrgbLed {
    private static volatile int mode = 0;
    private volatile boolean closed = false;

    public void set(int mode) {
        if (!closed) ExtrgbLed.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public void close() {
        mode = 0;
        closed = true;
    }
}
