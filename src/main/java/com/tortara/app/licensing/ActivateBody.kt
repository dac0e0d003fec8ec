package com.tortara.app.licensing

import kotlinx.serialization.Serializable

// Request body for license activation.
@Serializable
internal data class ActivateBody(val code: String, val device_binding: String)
