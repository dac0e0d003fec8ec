package com.tortara.app.ui.compose

import androidx.compose.ui.text.input.PlatformImeOptions

/** Shared keyboard settings: no platform-specific IME options. */
object KeyboardDefaults {
    val platformImeOptions: PlatformImeOptions? = null
}
