/*
 * Reply to a blob put; a missing success field decodes as false.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable

@Serializable
data class BlobPutResponse(
    val success: Boolean = false,
)
