package app.ui.screens2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.tortara.app.ui.viewmodel.SettingsViewModel

/**
 * The settings notifications card (kind 2: view model and the three notification states) and the
 * danger-zone card (the four dialog flags). No compiled body of either card is left in the tree;
 * the rows are wired to SettingsToggleHandler kinds 8 to 10 and to the dialog flags.
 * Their labels have no resource ids in the code; they are literal, as in the settings dialogs.
 */
@Suppress("UNCHECKED_CAST")
class SettingsCardLambda private constructor(
    private val kind: Int,
    private val viewModel: SettingsViewModel?,
    private val first: State<Boolean>,
    private val second: State<Boolean>,
    private val third: State<Boolean>,
    private val fourth: State<Boolean>?,
) {
    constructor(
        viewModel: SettingsViewModel,
        notificationsEnabled: State<Boolean>,
        soundEnabled: State<Boolean>,
        vibrationEnabled: State<Boolean>,
        kind: Int,
    ) : this(kind, viewModel, notificationsEnabled, soundEnabled, vibrationEnabled, null)

    constructor(
        showClearHistoryDialog: MutableState<Boolean>,
        showLogoutDialog: MutableState<Boolean>,
        showDeleteAccountDialog: MutableState<Boolean>,
        showLeaveDialog: MutableState<Boolean>,
    ) : this(3, null, showClearHistoryDialog, showLogoutDialog, showDeleteAccountDialog, showLeaveDialog)

    @Composable
    fun Content(scope: ColumnScope) {
        if (kind == 2) {
            val model = viewModel!!
            SettingsSwitchItem(Icons.Default.Notifications, "Notifications", "", first.value, remember(model) { SettingsToggleHandler(model, 8) } as (Boolean) -> Unit)
            HorizontalDivider()
            SettingsSwitchItem(Icons.Default.VolumeUp, "Sound", "", second.value, remember(model) { SettingsToggleHandler(model, 9) } as (Boolean) -> Unit)
            HorizontalDivider()
            SettingsSwitchItem(Icons.Default.Vibration, "Vibration", "", third.value, remember(model) { SettingsToggleHandler(model, 10) } as (Boolean) -> Unit)
        } else {
            // Each row only raises its dialog flag; the dialogs themselves live in SettingsScreen.
            SettingsClickItem(Icons.Default.History, "Clear history", "", { (first as MutableState<Boolean>).value = true })
            HorizontalDivider()
            SettingsClickItem(Icons.Default.ExitToApp, "Log out", "", { (second as MutableState<Boolean>).value = true })
            HorizontalDivider()
            SettingsClickItem(Icons.Default.DeleteForever, "Delete account", "", { (third as MutableState<Boolean>).value = true }, MaterialTheme.colorScheme.error)
            HorizontalDivider()
            SettingsClickItem(Icons.Default.Delete, "Leave", "", { (fourth as MutableState<Boolean>).value = true }, MaterialTheme.colorScheme.error)
        }
    }
}
