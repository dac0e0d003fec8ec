/*
 * Loads product details, then re-verifies owned subscriptions; connect runs this after a
 * successful setup.
 */
package app.billing

class RefreshContinuation(
    private val manager: BillingManager
) {
    suspend fun run() {
        manager.fetchProductDetails()
        manager.restorePurchases()
    }
}
