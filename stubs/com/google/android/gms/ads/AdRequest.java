// Stand-in for AdMob's AdRequest (play-services-ads is not served here): a request for an ad.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            // This stub drops the extras.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
