// Stand-in for the Dropbox SDK's Auth (its sign-in reaches only Dropbox's servers): a start signs in the app key's local account.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String oAuth2Token;

    private Auth() {
    }

    public static void startOAuth2Authentication(Context context, String appKey) {
        oAuth2Token = "local:" + appKey;
    }

    public static String getOAuth2Token() {
        return oAuth2Token;
    }
}
