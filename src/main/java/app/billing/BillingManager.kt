/*
 * Connects a Play Billing client for one monthly subscription, publishes whether it can be bought
 * and at what price, and turns purchases into license activations. Construction starts the
 * connection. A successful setup loads the product, which fills currentDetails, offerToken and
 * readyState, and then re-verifies owned subscriptions. launchPurchaseFlow needs that loaded
 * product, and new purchases come back through the client listener. Every non-pending purchase,
 * new or restored, goes through verifyPurchase, which activates the license, publishes the result
 * in licenseState and only then acknowledges the purchase.
 */
package app.billing

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.tortara.app.licensing.ActivationResult
import com.tortara.app.licensing.ActivationSuccess
import com.tortara.app.licensing.LicenseManager

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class BillingManager(
    private val context: Context,
    private val licenseManager: LicenseManager,
) {
    /**
     * Stays LoadingState until the store connection fails or fetchProductDetails completes.
     */
    private val _readyState = MutableStateFlow<BillingState>(LoadingState)
    /**
     * Read-only view of the state. It becomes UnavailableState on setup failure, on disconnect or
     * when the product is missing, and ReadyState when the product loads; refreshReady can move it
     * again.
     */
    val readyState: StateFlow<BillingState> = _readyState
    /** The name the purchase UI reads. */
    val readyStateFlow: StateFlow<BillingState> get() = readyState

    /**
     * Both are set only by fetchProductDetails, and until then launchPurchaseFlow does nothing.
     * offerToken stays null when the product has no subscription offers.
     */
    private var currentDetails: ProductDetails? = null
    private var offerToken: String? = null

    /**
     * Null until the first non-pending purchase is verified. Each verification overwrites it, so
     * with several purchases it holds the last result.
     */
    private val _licenseState = MutableStateFlow<ActivationResult?>(null)
    val licenseState: StateFlow<ActivationResult?>
        get() = _licenseState

    /**
     * The Main dispatcher runs verifications and state writes on the main thread; SupervisorJob
     * keeps one failing verification from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val billingClient = BillingClient.newBuilder(context)
        .setListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    scope.launch { verifyPurchase(purchase) }
                }
            }
        }
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()

    /**
     * Must stay below the scope and billingClient declarations: Kotlin runs initializers in
     * declaration order, so connect would otherwise see them uninitialized.
     */
    init {
        connect()
    }

    /**
     * Connects to the store; once connected, loads the product and re-verifies owned
     * subscriptions. Without a store (setup fails or the service drops) purchases are unavailable.
     */
    private fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Product details load before purchases are restored, so readyState can reach
                    // ReadyState while verification is still running.
                    scope.launch { RefreshContinuation(this@BillingManager).run() }
                } else {
                    _readyState.value = UnavailableState
                }
            }

            override fun onBillingServiceDisconnected() {
                // Nothing reconnects automatically; refreshReady is the only way back.
                _readyState.value = UnavailableState
            }
        })
    }

    /** Re-reads the product when connected, otherwise tries the connection again. */
    fun refreshReady() {
        // When already connected, only product details are reloaded; the reconnect path also
        // restores purchases through connect.
        if (billingClient.isReady) scope.launch { fetchProductDetails() } else connect()
    }

    suspend fun fetchProductDetails() {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("umbera_premium_monthly")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        val productDetailsResult = billingClient.queryProductDetails(queryProductDetailsParams)

        // Only the first returned details is used; an empty or null list makes purchases
        // unavailable.
        val productDetails = productDetailsResult.productDetailsList?.firstOrNull()
        if (productDetails != null) {
            currentDetails = productDetails
            val offers = productDetails.subscriptionOfferDetails ?: emptyList()
            // Prefer an offer that contains a free phase, otherwise take the first one
            val defaultOffer = offers.firstOrNull { offer ->
                val phases = offer.pricingPhases.pricingPhaseList
                phases.isNotEmpty() && phases.any { phase -> phase.priceAmountMicros == 0L }
            } ?: offers.firstOrNull()
            offerToken = defaultOffer?.offerToken
            val phases = defaultOffer?.pricingPhases?.pricingPhaseList ?: emptyList()
            // The recurring price is the last paid phase, falling back to the last phase. Example:
            // phases [free P7D, 4990000 micros P1M] give the second phase's formattedPrice and
            // trialDays 7.
            val paidPhase = phases.lastOrNull { phase -> phase.priceAmountMicros > 0L }
                ?: phases.lastOrNull()
            val trialPhase = phases.firstOrNull { phase -> phase.priceAmountMicros == 0L }
            // With no offers the state is still ReadyState, with empty price text and 0 trial
            // days, while offerToken stays null so launching a purchase does nothing.
            val price = paidPhase?.formattedPrice ?: ""
            val trialDays = trialPhase?.let { periodToDays(it.billingPeriod) } ?: 0
            _readyState.value = ReadyState(price, trialDays)
        } else {
            _readyState.value = UnavailableState
        }
    }

    suspend fun restorePurchases() {
        fetchPurchasesSuspend()
    }

    private suspend fun fetchPurchasesSuspend() {
        val purchasesResult = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)

        val queryPurchasesResult = billingClient.queryPurchasesAsync(purchasesResult.build())

        // Pending purchases are skipped. The rest are verified one after another, already
        // acknowledged ones included, so activation runs again for each owned subscription.
        queryPurchasesResult.purchasesList.filter { purchase ->
            purchase.purchaseState != Purchase.PurchaseState.PENDING
        }.forEach { purchase ->
            verifyPurchase(purchase)
        }
    }

    fun launchPurchaseFlow(activity: Activity?) {
        // Returns silently when activity is null or the product has not loaded; the outcome of the
        // flow arrives in the client listener, not here.
        if (activity == null) return
        val details = currentDetails ?: return
        val token = offerToken ?: return

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(token)
            .build()

        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(productDetailsParams)
            )
            .build()

        billingClient.launchBillingFlow(activity, params)
    }

    suspend fun verifyPurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
            val products = purchase.products
            // Falls back to the default subscription id when the purchase lists no products; with
            // several products only the first becomes the plan.
            val plan = products.firstOrNull() ?: "umbera_premium_monthly"
            val token = purchase.purchaseToken

            val result = licenseManager.activateWithToken(token, plan)
            _licenseState.value = result

            // A failed activation leaves the purchase unacknowledged; already acknowledged
            // purchases still reactivate but are not acknowledged twice.
            if (result is ActivationSuccess && !purchase.isAcknowledged) {
                // Acknowledge the purchase once the license has been activated
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient.acknowledgePurchase(params)
            }
        }
    }

    companion object {
        // Converts an ISO-8601 period such as "P7D" or "P1M" into an approximate number of days
        fun periodToDays(period: String?): Int {
            val upper = period?.uppercase(Locale.ROOT) ?: return 0
            if (!upper.startsWith("P")) return 0
            // Strips the leading P and the unit letter: "P2W" gives 14 and "p1m" gives 30, while
            // compound periods like "P1Y2M" or a bare "P" fail to parse and return 0.
            val amount = upper.drop(1).dropLast(1).toIntOrNull() ?: return 0
            return when (upper.last()) {
                'D' -> amount
                'W' -> amount * 7
                'M' -> amount * 30
                'Y' -> amount * 365
                else -> 0
            }
        }
    }
}
