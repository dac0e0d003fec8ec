/*
 * Profile-screen building blocks: a generic menu row, the quant address row, the save icon and the
 * edit button of the top bar. The address row keeps a remembered copied flag that it hands to both
 * HintResetEffect and its SettingsContent body, so both work on one state.
 */
package app.ui.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import app.ui.compose.IconBtn
import app.ui.compose.composeIn
import app.ui.compose2.SettingsContent
import app.ui.screens2.HintResetEffect
import app.ui.theme.AppColors
import com.tortara.app.R

/** A row of the profile menu: icon, title, optional subtitle and an optional trailing chevron. */
@Composable
fun ProfileMenuItem(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    iconTint: Color = AppColors.accent,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    showChevron: Boolean = false,
    onClick: () -> Unit,
) {
    // A null subtitle or no chevron passes null slot content, so ListItem leaves that slot out;
    // the transparent container lets the screen's background show.
    ListItem(
        headlineContent = { Text(title, color = textColor) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = { Icon(icon, contentDescription = null, tint = iconTint) },
        trailingContent = if (showChevron) {
            { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
        } else null,
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

/** The quant address with a tap-to-copy action; the row itself is [SettingsContent] kind 1. */
@Composable
fun QuantAddressRow(address: String) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // Lives across recompositions and is shared by the effect and the row below.
    val copied = remember { mutableStateOf(false) }
    HintResetEffect(copied)
    // Rebuilt only when context, address or haptics change; copied is not a key, so the same state
    // object goes in each time.
    val row = remember(context, address, haptic) { SettingsContent(context, address, haptic, copied) }
    row.invoke(currentComposer, 0)
}

/**
 * Holding the lambda in an object creates it once, so every caller gets the same instance.
 */
object ProfileSingletons {
    /** Content of the edit-profile save button. */
    val actionIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Check, contentDescription = stringResource(R.string.action_save), tint = AppColors.accent)
    }
}

/** Right-hand content of the profile top bar (kind 9): one button that runs [onClick]. */
class TopBarActions(val kind: Int, val onClick: () -> Unit) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Draws the edit icon button, with its content description from resources, in the given
        // composer.
        composeIn(composer, changed) {
            IconBtn(Icons.Default.Edit, stringResource(R.string.cd_edit), onClick)
        }
    }
}
