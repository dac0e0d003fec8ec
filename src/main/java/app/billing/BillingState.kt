package app.billing

/** What the purchase UI can offer: [ReadyState], [LoadingState] or [UnavailableState]. */
abstract class BillingState

/** The store connection or the product query has not answered yet. */
object LoadingState : BillingState() {
    override fun toString(): String = "Loading"
}

/** No store, or no product: purchases are not offered (unpaid). */
object UnavailableState : BillingState() {
    override fun toString(): String = "Unavailable"
}
