/*
 * Fetch reply in which missing items decode as an empty list and missing success as false.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable

@Serializable
data class RendezvousFetchResponse(
    val items: List<RendezvousItem> = emptyList(),
    val success: Boolean = false,
)
