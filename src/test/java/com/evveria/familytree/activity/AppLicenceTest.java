/*
 * Exercises the AppLicence screen against the BillingRepository singleton and the shared
 * preferences that hold the licence flags. Before each test, reflection resets that singleton and
 * the AndroidViewModelFactory singleton, so static instances do not carry over between tests.
 * tearDown clears test purchases and the database instance. Tests that need a listed licence open
 * the screen twice. The first open sets the repository filling its stored SKU details, and the
 * second is created once those details exist.
 */
package com.evveria.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingRepository;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evveria.familytree.R;
import com.evveria.familytree.data.AppDb;
import com.evveria.familytree.utility.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLicenceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = BillingRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTesting();
        AppDb.setInstance(null);
    }

    private AppLicence open() {
        AppLicence activity = Robolectric.buildActivity(AppLicence.class, new Intent(app, AppLicence.class)).setup().get();
        // Runs the work the activity posted to the main looper, so the views reflect it before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AppLicence openAfterSkuCached() throws InterruptedException {
        open();
        BillingRepository repository = BillingRepository.Companion.getInstance(app);
        // Polls up to 100 times at 20 ms, two seconds in all, because the details are stored off
        // the main thread.
        for (int i = 0; i < 100 && repository.getStoredSkuDetails().isEmpty(); i++) {
            Thread.sleep(20);
        }
        return open();
    }

    private SharedPreferences prefs() {
        // The preferences file whose prefWLicence1 and prefWLicence2 flags mark owned licences.
        return app.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE);
    }

    @Test
    public void opensAndBackReturnsOk() {
        AppLicence activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving by back counts as success, not as cancellation.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withNoCachedDetailsShowsBillingDataNotUpdated() {
        AppLicence activity = open();
        TextView warning = activity.findViewById(R.id.billingDataNotUpdate);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // The expected text goes through the same htmlToSpanned conversion, so markup in the
        // string resource is compared as plain text.
        assertEquals(AppUtils.Companion.htmlToSpanned(activity.getString(R.string.billing_data_not_updated)).toString(),
                warning.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.inAppRecyclerView).getVisibility());
    }

    @Test
    public void listsTheCachedLicence() throws Exception {
        AppLicence activity = openAfterSkuCached();
        RecyclerView list = activity.findViewById(R.id.inAppRecyclerView);
        assertEquals(View.GONE, activity.findViewById(R.id.billingDataNotUpdate).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Both the adapter count and the laid-out children are checked, so the single row is bound
        // and not only counted.
        assertEquals(1, list.getChildCount());
        assertEquals("famtreelicence2", ((TextView) list.getChildAt(0).findViewById(R.id.sku_title)).getText().toString());
    }

    @Test
    public void tappingTheLicenceLeavesItUnpaid() throws Exception {
        RecyclerView list = openAfterSkuCached().findViewById(R.id.inAppRecyclerView);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("prefWLicence1", false));
        assertFalse(prefs().getBoolean("prefWLicence2", false));
    }

    @Test
    public void ownedLicenceIsMarkedAndNotOffered() throws Exception {
        // commit writes synchronously, so the flag is stored before the screen reads it.
        prefs().edit().putBoolean("prefWLicence2", true).commit();
        View row = ((RecyclerView) openAfterSkuCached().findViewById(R.id.inAppRecyclerView)).getChildAt(0);
        assertEquals(app.getString(R.string.sku_owned), ((TextView) row.findViewById(R.id.sku_price)).getText().toString());
        // An owned licence shows the owned label where the price would be, and its row is
        // disabled.
        assertFalse(row.isEnabled());
    }

    @Test
    public void purchaseWithBadSignatureSetsNoLicence() throws Exception {
        // A purchased state whose signature is expected not to verify, handed to the billing
        // client through setPurchasesForTesting.
        BillingClient.setPurchasesForTesting(new Purchase(
                "{\"productId\":\"famtreelicence2\",\"purchaseToken\":\"token\",\"purchaseState\":1}", "YmFk"));
        openAfterSkuCached();
        // Waits 300 ms for purchase handling off the main thread before checking that no licence
        // flag was written.
        Thread.sleep(300);
        assertFalse(prefs().getBoolean("prefWLicence2", false));
    }
}
