/*
 * Wraps a Play Billing client in one app-wide repository that connects to the store, loads details
 * for two in-app products, caches them in the app database and records owned products as boolean
 * flags in shared preferences. initialize builds the client and starts a connection. When setup
 * succeeds, onBillingSetupFinished resets the retry counter, requests product details (answered in
 * onSkuDetailsResponse) and queries existing purchases. Purchases from that query or from
 * onPurchasesUpdated pass through processPurchases, which keeps signature-checked PURCHASED
 * entries, writes their flags and acknowledges them. Client calls go through RetryPolicies, which
 * reconnects first when the client is not ready.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.billing.cache.AugmentedSkuDetails
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.evveria.familytree.data.AppDb
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from getInstance. The class passes itself as
 * the client's purchase, connection and product-details listener.
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {


    private object RetryPolicies {

        /**
         * The count is shared by every connection retry and starts at 1, so the first delay is 500
         * * 2^1 ms.
         */
        private val retryCount = AtomicInteger(1)


        fun resetRetryCount() = retryCount.set(1)

        /**
         * Counts 1 to 4 give delays of 1000, 2000, 4000 and 8000 ms. At 5 nothing runs, so after
         * four retries no further reconnect happens until a successful setup calls
         * resetRetryCount. Each call launches a new coroutine on the main thread.
         */
        fun connectionRetryPolicy(task: () -> Unit) {
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {

                // Exponential backoff, at most four attempts until the count is reset
                val currentRetry = retryCount.getAndIncrement()
                if (currentRetry < 5) {
                    val retryDelayMillis = 500 * 2.0.pow(currentRetry).toFloat()

                    delay(retryDelayMillis.toLong())

                    task()
                }
            }
        }

        /**
         * When the client is not ready, this starts a connection and waits a fixed 2000 ms. The
         * task then runs without checking isReady again.
         */
        fun taskExecutionRetryPolicy(
            billingClient: BillingClient,
            listener: BillingRepository,
            task: () -> Unit
        ) {
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                if (!billingClient.isReady) {
                    billingClient.startConnection(listener)
                    delay(2000)
                }
                task()
            }
        }
    }

    private object AcknowledgeListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            billingResult.responseCode
        }
    }


    /**
     * Runs on an IO coroutine and returns its Job. Only PURCHASED entries whose signature verifies
     * are kept, so pending purchases are dropped here. An empty set writes no flags and sends no
     * acknowledgements.
     */
    private fun processPurchases(purchases: Set<Purchase>) =
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val validPurchases = HashSet<Purchase>(purchases.size)
            purchases.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (isValidPurchase(purchase)) {
                        validPurchases += purchase
                    }
                }
            }
            // updateLicenceSharePref launches its own coroutine, so the acknowledgements below can
            // start before the flags are written.
            updateLicenceSharePref(validPurchases)

            acknowledgePurchases(validPurchases.toList())
        }

    /**
     * Assigned in initBillingClient, so initialize must run before any method that touches the
     * client.
     */
    private lateinit var playStoreBillingClient: BillingClient

    private fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()


        // The outcome of the flow arrives later in onPurchasesUpdated, not here.
        RetryPolicies.taskExecutionRetryPolicy(playStoreBillingClient, this) {
            playStoreBillingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Flags are only ever set to true here. SKUs outside the two known ones are skipped.
     */
    private fun updateLicenceSharePref(validPurchases: Set<Purchase>) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            validPurchases.forEach { purchase ->
                purchase.sku?.let { sku ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        var licence: String? = null
                        // For example, sku "famtreelicence2" maps to key "prefWLicence2", which is
                        // then stored as true.
                        when (sku) {
                            "famtreelicence1" -> {
                                licence = "prefWLicence1"
                            }
                            "famtreelicence2" -> {
                                licence = "prefWLicence2"
                            }
                        }
                        licence?.let {
                            val editor = sharedPref.edit()
                            editor.putBoolean(it, true)
                            // apply queues the write asynchronously rather than blocking this
                            // coroutine.
                            editor.apply()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both SKUs are requested as INAPP types once setup succeeds.
     */
    private val licenceSkus = listOf("famtreelicence1", "famtreelicence2")

    /**
     * Because this repository is passed as the listener, the answer comes back in
     * onSkuDetailsResponse.
     */
    private fun querySkuDetails(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList)
            setType(skuType)
        }
        RetryPolicies.taskExecutionRetryPolicy(playStoreBillingClient, this) {
            playStoreBillingClient.querySkuDetailsAsync(params.build(), this)
        }
    }

    private fun acknowledgePurchases(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            val params =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // Each purchase is acknowledged with its own call, and every response goes to
            // AcknowledgeListener.
            playStoreBillingClient.acknowledgePurchase(params, AcknowledgeListener)
        }
    }

    /**
     * The purchase's original JSON is checked against its signature with the key from
     * SignatureVerifier. Only a true result lets processPurchases keep the purchase.
     */
    private fun isValidPurchase(purchase: Purchase): Boolean {
        val publicKey = SignatureVerifier.getPublicKey()
        val signedData = purchase.originalJson
        val signature = purchase.signature

        return SignatureVerifier.verify(publicKey, signedData, signature)
    }

    /**
     * Returns true when a connection start was requested and false when the client is already
     * ready. The setup result arrives in onBillingSetupFinished.
     */
    private fun startConnectionIfNeeded(): Boolean {
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }

        return false
    }

    /**
     * The client reports purchase updates to this repository through setListener.
     */
    private fun initBillingClient() {
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        startConnectionIfNeeded()
    }

    /**
     * Each disconnect schedules a reconnect under the backoff policy, which draws on the shared
     * retry count.
     */
    override fun onBillingServiceDisconnected() {
        RetryPolicies.connectionRetryPolicy {
            startConnectionIfNeeded()
        }
    }


    private lateinit var sharedPref: SharedPreferences
    fun purchaseSku(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        // Rebuilds a SkuDetails from the JSON cached in the database, so no fresh details query is
        // needed before buying.
        launchBillingFlow(activity, SkuDetails(augmentedSkuDetails.originalJson))
    }

    override fun onBillingSetupFinished(billingResponse: BillingResult?) {
        // A null result or any code other than OK is treated as failure. Nothing else is queried,
        // and no retry is scheduled from here.
        if (billingResponse?.responseCode == BillingClient.BillingResponseCode.OK) {
            RetryPolicies.resetRetryCount()
            querySkuDetails(BillingClient.SkuType.INAPP, licenceSkus)
            queryPurchases()
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        // OK with a null list is ignored. ITEM_ALREADY_OWNED triggers a full re-query. All other
        // codes, such as a user cancel, are ignored.
        when (billingResult?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.let { processPurchases(it.toSet()) }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                //refresh the purchase states
                queryPurchases()
            }
            else -> {
            }
        }
    }

    fun endConnection() = playStoreBillingClient.endConnection()

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>
    ) {
        // Process the result.
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            if (skuDetailsList.isNotEmpty()) {
                // Caching runs on an IO coroutine. It relies on appDbInstance, which initialize
                // sets, and it also creates sharedPref if missing.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    if (!::sharedPref.isInitialized) {
                        sharedPref =
                            application.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE)
                    }
                    skuDetailsList.forEach { skuDetails ->
                        appDbInstance.contactDao().cacheSkuDetails(skuDetails)
                    }
                }
            }
        }
    }

    private lateinit var appDbInstance: AppDb
    /**
     * Creates the database and preferences on first use if initialize has not yet done so. The !!
     * throws if the DAO returns null.
     */
    fun getStoredSkuDetails(): List<AugmentedSkuDetails> {
        if (!::appDbInstance.isInitialized) {
            appDbInstance = AppDb.Companion.getDatabase(application)
        }

        if (!::sharedPref.isInitialized) {
            sharedPref =
                application.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE)
        }

        return appDbInstance.contactDao().getCachedEntries()!!
    }

    fun queryPurchases() {
        // sharedPref must exist before processPurchases writes licence flags.
        if (!::sharedPref.isInitialized) {
            sharedPref =
                application.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE)
        }

        RetryPolicies.taskExecutionRetryPolicy(playStoreBillingClient, this) {
            val purchasesResult = HashSet<Purchase>()
            // This query returns synchronously. A null result or null list leaves the set empty,
            // so processPurchases then does nothing.
            val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
            result?.purchasesList?.let(purchasesResult::addAll)
            processPurchases(purchasesResult)
        }
    }

    /**
     * Building the client starts the connection, and the database handle is assigned right after
     * it.
     */
    fun initialize() {
        initBillingClient()
        appDbInstance = AppDb.Companion.getDatabase(application)
    }

    companion object {

        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(application: Application): BillingRepository {
            return instance
                ?: synchronized(this) {
                    instance
                        ?: BillingRepository(application)
                            .also { instance = it }
                }
        }
    }
}
