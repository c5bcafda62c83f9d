/*
 * Lists one Dropbox folder off the UI thread and reports back through a callback. doInBackground
 * runs the listing and keeps any DbxException in the error field; onPostExecute, on the UI thread,
 * reads that field and calls exactly one of onError or onResult.
 */
package app.client;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.DbxException;

public class ContactFetchTask extends AsyncTask<String, Void, ListFolderResult> {

    private final DbxClientV2 client;
    private final ContactFetchCallback callback;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders those two
     * steps, so no locking appears here.
     */
    private Exception error;

    public interface ContactFetchCallback {
        void onResult(ListFolderResult listing);

        void onError(Exception error);
    }

    public ContactFetchTask(DbxClientV2 client, ContactFetchCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        ListFolderResult result;
        try {
            // Only DbxException is caught; any other exception propagates out of doInBackground. params must
            // hold at least one element.
            result = client.files().listFolder(params[0]);
        } catch (DbxException e) {
            error = e;
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        // The error is checked first, so on failure onResult is never called with the null result.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onResult(result);
        }
    }
}
