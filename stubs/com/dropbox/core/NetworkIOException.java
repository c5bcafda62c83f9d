// Stand-in for the Dropbox SDK's NetworkIOException (its client reaches only Dropbox's servers): the local account's folder failed.
package com.dropbox.core;

import java.io.IOException;

public class NetworkIOException extends DbxException {

    public NetworkIOException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
