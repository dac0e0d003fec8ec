package app.ui.screens2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.license.screen.LicenseSettingsCard
import com.tortara.app.R

/**
 * Composable slots of the settings screens that capture nothing, built once: the top-bar title,
 * the account card, the password label and the dialog button labels. The dismiss buttons
 * (buttonLabelNNN) all only close their dialog, so they carry the cancel label.
 */
object SettingsLogoutLabel {
    @JvmField
    val title: @Composable () -> Unit = { Text(stringResource(R.string.settings_title)) }

    // (guess) the account section holds the licence card, which needs no captured value.
    @JvmField
    val accountCardContent: @Composable ColumnScope.() -> Unit = { LicenseSettingsCard() }

    @JvmField
    val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.auth_password)) }

    @JvmField
    val content: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ok)) }
    @JvmField
    val buttonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ok)) }
    @JvmField
    val ButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_remove)) }

    @JvmField
    val buttonLabel261: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel299: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel325: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel353: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel379: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel405: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel434: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    @JvmField
    val buttonLabel457: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}

/** Top-bar title of the blocked-users screen. */
object BlockedUsersSlots {
    @JvmField
    val title: @Composable () -> Unit = { Text(stringResource(R.string.settings_blocked)) }
}

/** Confirm-button labels of the compiled delete-all-data (scope action) and delete-account dialogs. */
object SettingsSingletons {
    @JvmField
    val scopeActionLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.delete)) }
    @JvmField
    val contextActionLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.delete_action)) }
}
