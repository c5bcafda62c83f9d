/*
 * Collects the names of matching subfolders in one Dropbox folder on a background thread, together
 * with the current account id. doInBackground fetches the account id, then walks every page of the
 * folder listing, keeping entries that are plain folders whose names pass isFamtreeFolderName. The
 * error and accountId fields carry results from the background thread to onPostExecute, which
 * calls either onError or onNamesLoaded.
 */
package app.client;

import android.os.AsyncTask;

import com.evveria.familytree.utility.AppUtils;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.DbxException;

import java.util.ArrayList;

public class ContactNamesTask extends AsyncTask<String, Void, ArrayList<String>> {

    private final DbxClientV2 client;
    private final ContactNamesCallback callback;
    private Exception error;
    /**
     * Set before the listing starts; if getCurrentAccount throws, it stays null, but onNamesLoaded
     * is not reached because error is set.
     */
    private String accountId;

    public interface ContactNamesCallback {
        void onNamesLoaded(ArrayList<String> names, String accountId);

        void onError(Exception error);
    }

    public ContactNamesTask(DbxClientV2 client, ContactNamesCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        // An empty folder, or one with no matches, yields an empty list rather than null; null is
        // returned only after a DbxException.
        ArrayList<String> names = new ArrayList<>();
        try {
            accountId = client.users().getCurrentAccount().getAccountId();
            ListFolderResult listing = client.files().listFolder(params[0]);
            // Pages through the listing until no more results are reported.
            do {
                for (Metadata entry : listing.getEntries()) {
                    String name = entry.getName();
                    // Exact class match: subclasses of FolderMetadata are skipped, as are names that fail
                    // isFamtreeFolderName.
                    if (AppUtils.Companion.isFamtreeFolderName(name) && entry.getClass() == FolderMetadata.class) {
                        names.add(name);
                    }
                }
                // Example: a first page with hasMore true leads to listFolderContinue; if that
                // second page reports hasMore false, listing becomes null and the loop ends after
                // both pages have been scanned.
                if (listing.getHasMore()) {
                    // The next batch is requested with the cursor of the current one.
                    listing = client.files().listFolderContinue(listing.getCursor());
                } else {
                    listing = null;
                }
            } while (listing != null);
        } catch (DbxException e) {
            error = e;
            names = null;
        }
        return names;
    }

    @Override
    protected void onPostExecute(ArrayList<String> names) {
        super.onPostExecute(names);
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onNamesLoaded(names, accountId);
        }
    }
}
