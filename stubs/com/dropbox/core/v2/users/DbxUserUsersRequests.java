// Stand-in for the Dropbox SDK's DbxUserUsersRequests (its client reaches only Dropbox's servers): the local account.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;

public class DbxUserUsersRequests {
    private final String accountId;

    public DbxUserUsersRequests(String accountId) {
        this.accountId = accountId;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        // This stub answers from a fixed id; the SDK asks Dropbox's servers.
        return new FullAccount(accountId);
    }
}
