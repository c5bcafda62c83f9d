// Stand-in for the Dropbox SDK's FolderMetadata (its client reaches only Dropbox's servers).
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {

    public FolderMetadata(String name, String pathLower) {
        super(name, pathLower);
    }
}
