package com.tortara.app.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import app.ui.compose.UiLambda

/**
 * Terms shown before anything else: title, scrolling text and two buttons (UiLambda kind 5).
 * [onAccepted] runs on the primary button, [onDeclined] on the secondary one.
 */
@Composable
fun EulaScreen(onAccepted: () -> Unit, onDeclined: () -> Unit) {
    Scaffold(content = UiLambda(5, onAccepted, onDeclined) as @Composable (PaddingValues) -> Unit)
}
