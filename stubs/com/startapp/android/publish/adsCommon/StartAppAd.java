// Stand-in for the fallback ad network's StartAppAd (an ad service: not served here, not
// rebuilt). showAd shows nothing; it only logs that an ad was asked for.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd asked for; the stand-in shows nothing");
    }
}
