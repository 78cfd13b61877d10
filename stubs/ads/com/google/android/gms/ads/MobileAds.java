// Stand-in for the ad service (not the real SDK): lets the app's ad calls run on this machine.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the SDK.
     */
    public static void initialize(Context context) {
    }
}
