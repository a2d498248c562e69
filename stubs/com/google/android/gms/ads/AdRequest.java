// Stand-in for Google Mobile Ads (AdMob), which the registry does not serve: an ad service with
// nothing to serve.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
