/*
 * Shows the in-app purchase list, or a warning when the billing view model has no SKU details.
 * onCreate gets the BillingViewModel scoped to this activity and then either reveals the warning
 * text and hides the list, or hides the warning and calls setupInAppList. setupInAppList binds the
 * SKU details and two stored flags to an InAppAdapter whose item clicks start a purchase. Views
 * are looked up through getViewById, which memoises findViewById per id. Back always closes the
 * screen with RESULT_OK.
 */
package com.evveria.familytree.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;

import app.family.core.adapter.InAppAdapter;
import app.billing.cache.AugmentedSkuDetails;
import family.viewmodel.BillingViewModel;

import java.util.HashMap;

public final class AppLicence extends AppCompatActivity {
    private BillingViewModel billingVM;

    private final void setupInAppList() {
        // Both flags come from the private preference file and default to false when never
        // written, so a fresh install passes false, false to the adapter.
        SharedPreferences shared_prefs = this.getSharedPreferences("com.evveria.familytree.shared_pref", MODE_PRIVATE);
        boolean hasWLicence1 = shared_prefs.getBoolean("prefWLicence1", false);
        boolean hasWLicence2 = shared_prefs.getBoolean("prefWLicence2", false);
        InAppAdapter adapter = new InAppAdapter() {
            @Override
            public void onItemClick(AugmentedSkuDetails item) {
                // The purchase is launched with this activity as its host, so the click must
                // happen while the activity is alive.
                billingVM.launchPurchase(AppLicence.this, item);
            }
        };

        // The adapter gets the same SKU list that onCreate has just found non-empty, together with
        // both flags.
        adapter.setData(billingVM.getSkuDetails(), hasWLicence1, hasWLicence2);

        // Every lookup goes through getViewById, so the three casts in this method all resolve to
        // one cached RecyclerView.
        RecyclerView recyclerView = (RecyclerView) getViewById(R.id.inAppRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ((RecyclerView) getViewById(R.id.inAppRecyclerView)).setHasFixedSize(true);

        RecyclerView recyclerView2 = (RecyclerView) getViewById(R.id.inAppRecyclerView);
        recyclerView2.setAdapter(adapter);
    }

    /**
     * Maps a layout id, boxed as an Integer, to its View. It is created on first lookup.
     */
    private HashMap viewCache;

    public View getViewById(int i) {

        if (viewCache == null)
            viewCache = new HashMap();

        // A null from findViewById is stored as well, but get then returns null again, so the next
        // call repeats the lookup instead of reusing a result.
        View pendingViewIds = (View) viewCache.get(i);
        if (pendingViewIds == null) {
            pendingViewIds = findViewById(i);
            viewCache.put(i, pendingViewIds);
        }
        return pendingViewIds;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The returned Intent carries no extras, so the caller only learns that the screen closed
        // normally.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_licence);

        ViewModelProvider vmp = ViewModelProviders.of(this);
        // ViewModelProviders.of(this) ties the view model to this activity, so the same instance
        // is returned across configuration changes such as rotation.
        ViewModel vm = vmp.get(BillingViewModel.class);
        billingVM = (BillingViewModel) vm;

        // An empty SKU list is the only test that chooses between the warning and the purchase
        // list.
        if (billingVM.getSkuDetails().isEmpty()) {
            //Show Warning Message
            TextView billingDataNotUpdate = (TextView) getViewById(R.id.billingDataNotUpdate);
            billingDataNotUpdate.setVisibility(View.VISIBLE);

            String caution = getString(R.string.billing_data_not_updated);
            // The string resource is treated as HTML and turned into styled text before display.
            Spanned spanned = AppUtils.Companion.htmlToSpanned(caution);
            TextView billingDataNotUpdate1 = (TextView) getViewById(R.id.billingDataNotUpdate);
            billingDataNotUpdate1.setText(spanned);

            RecyclerView inAppRecyclerView = (RecyclerView) getViewById(R.id.inAppRecyclerView);
            inAppRecyclerView.setVisibility(View.GONE);
        }
        else{
            TextView billingDataNotUpdate = (TextView) getViewById(R.id.billingDataNotUpdate);
            billingDataNotUpdate.setVisibility(View.GONE);

            RecyclerView inAppRecyclerView = (RecyclerView) getViewById(R.id.inAppRecyclerView);
            inAppRecyclerView.setVisibility(View.VISIBLE);

            // setupInAppList runs only in this branch, so no adapter is attached when there are no
            // SKU details.
            setupInAppList();
        }
    }

}
