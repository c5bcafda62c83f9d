/*
 * Robolectric check that the licence cache stores two product details and reads back a single
 * entry. The one entry kept must carry the second product's id, price, title and description, plus
 * its JSON unchanged.
 */
package app.billing.cache;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.SkuDetails;
import com.evveria.familytree.TestDb;
import com.evveria.familytree.data.AppDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkuCacheTest {

    @After
    public void closeDb() {
        // Releases the database after each test.
        TestDb.close();
    }

    @Test
    public void cachedLicenceDetailsAreReadBack() throws Exception {
        // The cache is reached through the contact DAO of the app database, which must implement
        // SkuCache.
        SkuCache cache = AppDb.Companion.getDatabase(RuntimeEnvironment.getApplication()).contactDao();
        String json = "{\"productId\":\"famtreelicence2\",\"type\":\"inapp\",\"price\":\"1.00\",\"title\":\"No ads\",\"description\":\"Removes ads\"}";
        // These details carry no price, title or description, and the assertions expect no entry
        // for this product id.
        cache.cacheSkuDetails(new SkuDetails("{\"productId\":\"famtreelicence1\",\"type\":\"inapp\"}"));
        cache.cacheSkuDetails(new SkuDetails(json));

        List<AugmentedSkuDetails> entries = cache.getCachedEntries();
        assertEquals(1, entries.size());
        AugmentedSkuDetails entry = entries.get(0);
        assertEquals("famtreelicence2", entry.getSku());
        assertEquals("1.00", entry.getPrice());
        assertEquals("No ads", entry.getTitle());
        assertEquals("Removes ads", entry.getDescription());
        // The stored JSON must match the input character for character.
        assertEquals(json, entry.getOriginalJson());
    }
}
