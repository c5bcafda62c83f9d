/*
 * Keeps one process-wide Dropbox client in a static field: initialize builds it once with an
 * OkHttp-based requestor, and getClient hands it out. initialize must run before any getClient
 * call, which otherwise throws IllegalStateException.
 */
package app.client;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

public class ClientHolder {
    private static DbxClientV2 client;

    public static DbxClientV2 getClient() {
        // Fails fast instead of returning null, so a caller never receives a null client.
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * Only the first call builds the client; later calls keep it and ignore their accessToken.
     */
    public static void initialize(String accessToken) {
        if (client == null) {
            DbxRequestConfig.Builder clientBuilder = DbxRequestConfig.newBuilder("My Family");
            clientBuilder.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));
            DbxRequestConfig requestConfig = clientBuilder.build();

            client = new DbxClientV2(requestConfig, accessToken);
        }
    }
}
