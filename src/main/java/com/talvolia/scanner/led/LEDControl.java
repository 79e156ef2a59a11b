/*
 * Wraps an ExtrgbLed handle behind a lazily created shared instance. init opens the handle, the
 * three LED methods pass fixed values to its set method, and release closes the handle and drops
 * the reference. Each LED method does nothing when no handle is open, that is before init or after
 * release.
 */
package com.talvolia.scanner.led;

import android.content.Context;
import android.os.Handler;

import android_extrgbled_api.ExtrgbLed;

public class LEDControl {

    public static LEDControl mLEDControl;
    private Context mContext;
    private Handler mHandler;
    
    private ExtrgbLed mLedControl;

    /**
     * Not synchronized, unlike the LED setters; only the first call's Context is kept and later
     * ones are ignored.
     */
    public static LEDControl getInstance(Context context){
        if(mLEDControl==null){
            mLEDControl = new LEDControl(context);
        }
        return mLEDControl;
    }
    
    public LEDControl(Context context){
        mContext = context;
        mHandler = new Handler();
    }
    
    public void init(){
        try {
            if (mLedControl == null) {
                mLedControl = new ExtrgbLed();
            }
        } catch (Exception e) {
            if (mLedControl != null) {
                mLedControl.close();
            }
        }
    }
    
    public void release(){
        if (mLedControl != null) {
            mLedControl.close();
            mLedControl = null;
        }
    }
    
    
    public synchronized void scanProcessLedOn(){
        if(mLedControl!=null)
            mLedControl.set(5);

    }
    
    public synchronized void scanCompleteLedOn(){
        if(mLedControl!=null)
            mLedControl.set(7);

    }
    
    public void closeLed(){
        if (mLedControl != null)
            mLedControl.set(8);
    }
    
  
}
