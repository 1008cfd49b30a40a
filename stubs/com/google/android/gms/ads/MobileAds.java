// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): there is no ad
// network to set up here, so initialize only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize " + applicationCode + ": no ad network here, every load fails");
    }
}
