// Stand-in for the Consent SDK's ConsentInformation (the consent library is not served here): status and location stay unknown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;

    private boolean requestLocationInEeaOrUnknown;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub always reports EEA-or-unknown and UNKNOWN, ignoring publisherIds; the SDK
            // asks Google's servers.
            requestLocationInEeaOrUnknown = true;
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return requestLocationInEeaOrUnknown;
    }
}
