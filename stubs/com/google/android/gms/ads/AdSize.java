/*
 * Stand-in for the ad SDK's AdSize, which no registry serves. It carries no size: the stand-in
 * banner shows nothing.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
