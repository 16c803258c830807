// Stand-in for the Google Mobile Ads SDK (play-services-ads) class AdRequest.
// It carries no targeting data: the builder accepts test device ids and ignores them.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
