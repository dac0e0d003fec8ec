package com.tortara.app.licensing

import kotlinx.serialization.Serializable

// Request body for license activation.
@Serializable
private data class ActivateBody(val code: String, val device_binding: String)
