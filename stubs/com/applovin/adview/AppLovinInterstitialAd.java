// Stand-in for AppLovin's interstitial, which is not served here and is not rebuilt: no ad is
// ever ready, so show is never reached by the app.
package com.applovin.adview;

import android.content.Context;

public class AppLovinInterstitialAd {

    public static boolean isAdReadyToDisplay(Context context) {
        return false;
    }

    public static void show(Context context) {
    }
}
