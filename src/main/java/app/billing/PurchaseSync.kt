/*
 * Holds one purchase so it can later be verified through the manager.
 */
package app.billing

import com.android.billingclient.api.Purchase

class PurchaseSync(
    private val manager: BillingManager,
    private val purchase: Purchase
) {
    suspend fun run() {
        manager.verifyPurchase(purchase)
    }
}
