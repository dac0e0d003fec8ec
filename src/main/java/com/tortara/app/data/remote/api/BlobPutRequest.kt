package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable

/** One ciphertext blob; [data] is Base64, [pow] is filled in by [BlobApi.put]. */
@Serializable
data class BlobPutRequest(
    val blobId: String,
    val data: String,
    val pow: String = "",
)
