package app.client;

import android.os.AsyncTask;

import com.evveria.familytree.utility.AppUtils;

import e.b.a.d0.a;
import e.b.a.d0.k.c0;
import e.b.a.d0.k.p;
import e.b.a.d0.k.y;
import e.b.a.j;

import java.util.ArrayList;

public class ContactNamesTask extends AsyncTask<String, Void, ArrayList<String>> {

    private final a client;
    private final ContactNamesCallback callback;
    private Exception error;
    private String treeName;

    public interface ContactNamesCallback {
        void onNamesLoaded(ArrayList<String> names, String treeName);

        void onError(Exception error);
    }

    public ContactNamesTask(a client, ContactNamesCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        ArrayList<String> names = new ArrayList<>();
        try {
            // Read first, so a failure here yields null names and the listing is never requested.
            treeName = client.b().a().a();
            y contactResult = client.a().b(params[0]);
            // Pages through the listing until no more results are reported.
            do {
                for (c0 contact : contactResult.b()) {
                    String name = contact.a();
                    // Exact class match: subclasses of p are skipped, as are names that fail
                    // isFamtreeFolderName.
                    if (AppUtils.Companion.isFamtreeFolderName(name) && contact.getClass() == p.class) {
                        names.add(name);
                    }
                }
                if (contactResult.c()) {
                    // The next batch is requested with the a() value of the current one.
                    contactResult = client.a().c(contactResult.a());
                } else {
                    contactResult = null;
                }
            } while (contactResult != null);
        } catch (j e) {
            error = e;
            // Names gathered from earlier batches are dropped; the callback gets only the error.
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
            callback.onNamesLoaded(names, treeName);
        }
    }
}
