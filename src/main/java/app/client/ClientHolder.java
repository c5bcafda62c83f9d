package app.client;

import e.b.a.d0.a;
import e.b.a.l;
import e.b.a.y.b;

public class ClientHolder {
    private static a client;

    /**
     * Throws until initialize has run at least once.
     */
    public static a getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * Only the first call builds the client; later calls keep it and ignore their treeName.
     */
    public static void initialize(String treeName) {
        if (client == null) {
            l.b clientBuilder = l.a("My Family");
            clientBuilder.a(new b(b.a()));
            l geniClient = clientBuilder.a();

            client = new a(geniClient, treeName);
        }
    }
}
