package app.client;

import android.os.AsyncTask;

import e.b.a.d0.a;
import e.b.a.d0.k.y;
import e.b.a.j;

public class ContactFetchTask extends AsyncTask<String, Void, y> {

    private final a client;
    private final ContactFetchCallback callback;
    private Exception error;

    public interface ContactFetchCallback {
        void onResult(y contactResult);

        void onError(Exception error);
    }

    public ContactFetchTask(a client, ContactFetchCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected y doInBackground(String... params) {
        y result;
        try {
            // Only j is caught; any other exception propagates out of doInBackground. params must
            // hold at least one element.
            result = client.a().b(params[0]);
        } catch (j e) {
            error = e;
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(y result) {
        super.onPostExecute(result);
        // A null result with no error still goes to onResult.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onResult(result);
        }
    }
}
