// Stand-in for the Dropbox SDK's DbxRequestConfig (its client reaches only Dropbox's servers); the local account needs no settings.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

public class DbxRequestConfig {

    private DbxRequestConfig() {
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
