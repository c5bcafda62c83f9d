// Stand-in for the Dropbox SDK's OkHttp3Requestor (OkHttp is not served here; the local account needs no HTTP client).
package com.dropbox.core.http;

public class OkHttp3Requestor extends HttpRequestor {

    public OkHttp3Requestor(Object client) {
    }

    public static Object defaultOkHttpClient() {
        return new Object();
    }
}
