// Stand-in for the Dropbox SDK's DbxClientV2: one local folder per access token, under system property dropbox.stub.root or the temp dir.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DbxClientV2 {
    private final DbxUserFilesRequests files;
    private final DbxUserUsersRequests users;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        StringBuilder key = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.UTF_8))) {
                key.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String accountKey = key.substring(0, 35);
        File root = new File(System.getProperty("dropbox.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
        files = new DbxUserFilesRequests(new File(root, accountKey));
        users = new DbxUserUsersRequests("dbid:" + accountKey);
    }

    public DbxUserFilesRequests files() {
        return files;
    }

    public DbxUserUsersRequests users() {
        return users;
    }
}
