/*
 * Renders two stateless header pieces that show an accent spinner while something loads: a
 * refresh-and-settings pair, and a placeholder for a media slot that is still loading. The caller
 * decides when active turns false or when the slot is replaced.
 */
@file:JvmName("ActionComposables")

package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.Accent

/** Two header actions: refresh ([onClick], a spinner while [active]) and settings ([onSecondaryClick]). */
@Composable
fun dualModeAction(active: Boolean, onClick: () -> Unit, onSecondaryClick: () -> Unit, modifier: Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Refresh is disabled while active, so taps during a refresh do not call onClick again.
        // The spinner takes the icon's place in the same button.
        IconButton(onClick = onClick, enabled = !active) {
            if (active) CircularProgressIndicator(Modifier.size(20.dp), Accent, 2.dp)
            else Icon(Icons.Default.Refresh, null, tint = MaterialTheme.colorScheme.onSurface)
        }
        // Settings stays enabled even while a refresh is running.
        IconButton(onClick = onSecondaryClick) {
            Icon(Icons.Default.Settings, null, tint = MaterialTheme.colorScheme.onSurface)
        }
    }
}

/** A media slot that is still loading: a spinner on the surface variant. */
@Composable
fun modifierSlot(modifier: Modifier) {
    // The caller's modifier sets the slot's size. The spinner is fixed at 24 dp with a 2 dp stroke
    // and centred.
    Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), Accent, 2.dp)
    }
}
