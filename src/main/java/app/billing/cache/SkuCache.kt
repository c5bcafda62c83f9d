package app.billing.cache

import com.android.billingclient.api.SkuDetails

/**
 * Cache of [AugmentedSkuDetails] entries.
 *
 * [cacheSkuDetails] turns a SkuDetails object into an entry and adds it
 * to the cache using [addEntry].
 */
interface SkuCache {
    /**
     * Returns the same skuDetails it was given. toString() must be at least 12 characters long, or
     * substring throws and no entry is added.
     */
    fun cacheSkuDetails(skuDetails: SkuDetails): SkuDetails {
        val original = skuDetails.toString()
        // Drop the fixed-length prefix of toString() to keep the raw details
        val json = original.substring(12)
        addEntry(
            AugmentedSkuDetails(
                true,
                skuDetails.sku,
                skuDetails.type,
                skuDetails.price,
                skuDetails.title,
                skuDetails.description,
                json
            )
        )
        return skuDetails
    }

    fun getCachedEntries(): List<AugmentedSkuDetails>?
    fun addEntry(entry: AugmentedSkuDetails)
}
