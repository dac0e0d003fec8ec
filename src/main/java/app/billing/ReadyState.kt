/*
 * Billing state once the product loads: formatted price text and free-trial days, printed under
 * the label "Ready".
 */
package app.billing

data class ReadyState(
    val priceText: String,
    val trialDays: Int
) : BillingState() {
    override fun toString(): String = "Ready(priceText=$priceText, trialDays=$trialDays)"
}
