package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable

/** The stored ciphertext, Base64 as it was put. */
@Serializable
data class BlobGetResponse(
    val data: String,
)
