/*
 * Exposes a billing repository to the UI. The constructor fetches the repository with getInstance,
 * calls initialize, then reads the stored SKU details. launchPurchase forwards a purchase, and
 * onCleared calls endConnection.
 */
package family.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.billing.BillingRepository;
import app.billing.cache.AugmentedSkuDetails;

import java.util.List;

public final class BillingViewModel extends AndroidViewModel {
    private final BillingRepository billingClient;
    private final List<AugmentedSkuDetails> skuDetails;

    public BillingViewModel(Application application) {
        super(application);
        this.billingClient = BillingRepository.Companion.getInstance(application);
        this.billingClient.initialize();
        // Read once, after initialize; getSkuDetails hands back this same reference and does not
        // query again.
        this.skuDetails = this.billingClient.getStoredSkuDetails();
    }

    public final void launchPurchase(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        this.billingClient.purchaseSku(activity, augmentedSkuDetails);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.billingClient.endConnection();
    }

    public final List<AugmentedSkuDetails> getSkuDetails() {
        return this.skuDetails;
    }
}
