/*
 * Turns a shown hint back off by clearing its flag after a short delay.
 */
package app.ui.screens2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

@Composable
fun HintResetEffect(flag: MutableState<Boolean>) {
    // Keyed on the value, so a write of false cancels a pending delay before it fires.
    LaunchedEffect(flag.value) {
        if (flag.value) {
            delay(1500)
            flag.value = false
        }
    }
}
