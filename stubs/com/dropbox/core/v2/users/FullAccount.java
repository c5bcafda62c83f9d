// Stand-in for the Dropbox SDK's FullAccount (its client reaches only Dropbox's servers).
package com.dropbox.core.v2.users;

public class FullAccount {
    private final String accountId;

    public FullAccount(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
