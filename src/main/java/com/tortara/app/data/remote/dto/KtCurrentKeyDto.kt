/*
 * Decoded response holding an entry, its proof nodes and an sth; an absent proof becomes an empty
 * list and an absent success becomes false.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class KtCurrentKeyDto(
    val entry: KtEntryDto,
    val proof: List<KtProofNodeDto> = emptyList(),
    val sth: KtSthDto,
    val success: Boolean = false
)
