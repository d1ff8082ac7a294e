/*
 * Loads the native AMR codec library once when the class initializes and exposes conversions
 * between AMR and WAV files through a lazily created single instance.
 */
package com.belvilor.app.plugin.jni;

import com.belvilor.app.util.Logger;

/**
 * LibAmrCodec的接口类
 *
 */

public class LibAmrCodecJni {

    static {
        // Load failures are only logged, so the class still initializes and a later native call
        // fails with UnsatisfiedLinkError.
        try {
            System.loadLibrary("amrcodec");
        } catch (UnsatisfiedLinkError e) {
            Logger.error("Can't load amr codec jni library: " + e);
        } catch (SecurityException e) {
            Logger.error("Encountered a security issue when loading nssjni library: " + e);
        }
    }

    private static LibAmrCodecJni instance = null;

    public static LibAmrCodecJni getInstance() {
        if (instance == null) {
            synchronized (LibAmrCodecJni.class) {
                if (instance == null) {
                    instance = new LibAmrCodecJni();
                }
            }
        }

        return instance;
    }

    /**
     * amr转wav
     */
    public native void amrToWav(String amrPath, String wavPath);

    /**
     * wav转amr
     */
    public native void wavToAmr(String wavPath, String amrPath, int dtx, int mode);
}
