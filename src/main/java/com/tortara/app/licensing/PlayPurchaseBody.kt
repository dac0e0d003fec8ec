/*
 * Purchase body; snake_case names are the serialized keys, none defaulted.
 */
package com.tortara.app.licensing

import kotlinx.serialization.Serializable

@Serializable
internal data class PlayPurchaseBody(
    val purchase_token: String,
    val product_id: String,
    val device_binding: String
)
