/*
 * Same two steps as RefreshContinuation: product details first, then verification of owned
 * subscriptions.
 */
package app.billing

class RestoreContinuation(
    private val manager: BillingManager
) {
    suspend fun run() {
        manager.fetchProductDetails()
        manager.restorePurchases()
    }
}
