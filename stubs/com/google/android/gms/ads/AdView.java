// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): no ad network answers
// here, so this is a plain View that reports every load as failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    // No ad is loaded, so neither the size nor the unit is used.
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The answer comes later on the main thread, as a real load does: always a failed load, since
     * no ad network can be reached.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void resume() {
        // No ad is shown, so there is nothing to resume.
    }

    public void destroy() {
        adListener = null;
    }
}
