// Stand-in for the Dropbox SDK's DownloadErrorException (its client reaches only Dropbox's servers).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

public class DownloadErrorException extends DbxException {

    public DownloadErrorException(String message) {
        super(message);
    }
}
