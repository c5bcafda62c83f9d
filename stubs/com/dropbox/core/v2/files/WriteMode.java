// Stand-in for the Dropbox SDK's WriteMode (its client reaches only Dropbox's servers).
package com.dropbox.core.v2.files;

public enum WriteMode {
    ADD,
    OVERWRITE
}
