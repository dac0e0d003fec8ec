/*
 * Serializable request body holding a purchase's transaction, receipt, product and device binding.
 */
package com.tortara.app.licensing

import kotlinx.serialization.Serializable

@Serializable
private data class ApplePurchaseBody(
    val transaction_id: String,
    val receipt: String,
    val product_id: String,
    val device_binding: String,
)
