// Stand-in for the Dropbox SDK's HttpRequestor (its client reaches only Dropbox's servers).
package com.dropbox.core.http;

public abstract class HttpRequestor {
}
