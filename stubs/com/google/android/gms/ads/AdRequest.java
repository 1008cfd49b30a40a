// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): the request that
// AdView.loadAd takes. No ad network is asked, so the test devices it names change nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
