// Stand-in for the Dropbox SDK's DbxException (its client reaches only Dropbox's servers).
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }

    public DbxException(String message, Throwable cause) {
        super(message, cause);
    }
}
