// Stand-in for the Dropbox SDK's UploadBuilder (its client reaches only Dropbox's servers): an upload into the local account.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    private Date clientModified;
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withClientModified(Date clientModified) {
        this.clientModified = clientModified;
        return this;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        // This stub passes the upload to the files object it came from rather than sending a
        // request to Dropbox.
        return files.upload(path, clientModified, mode, in);
    }
}
