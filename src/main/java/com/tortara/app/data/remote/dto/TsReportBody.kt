/*
 * Holds eight required string fields for kotlinx.serialization; none has a default, so decoding
 * fails if any is absent.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TsReportBody(
    val plaintext: String,
    val frankKey: String,
    val commitment: String,
    val sig: String,
    val senderPub: String,
    val receiverPub: String,
    val judgeId: String,
    val reason: String
)
