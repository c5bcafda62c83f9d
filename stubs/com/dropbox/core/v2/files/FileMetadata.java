// Stand-in for the Dropbox SDK's FileMetadata (its client reaches only Dropbox's servers).
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {
    private final Date clientModified;
    private final String rev;

    public FileMetadata(String name, String pathLower, Date clientModified, String rev) {
        super(name, pathLower);
        this.clientModified = clientModified;
        this.rev = rev;
    }

    public Date getClientModified() {
        return clientModified;
    }

    public String getRev() {
        return rev;
    }
}
