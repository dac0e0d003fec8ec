/*
 * Builds the settings screen in Jetpack Compose. SettingsScreen collects the settings, Tor and
 * app-lock flows from its view models and keeps one boolean MutableState per dialog. It draws
 * whichever dialogs are raised, then hands everything to SettingsBackground inside AppTheme. Each
 * dialog's confirm button calls into SettingsViewModel, AuthViewModel or KeyRestoreViewModel and
 * lowers its own flag. The other composables are reusable rows: a click row, a switch row, the Tor
 * row with its status, spinner and bootstrap bar, the Tor detail block with circuit nodes, and the
 * one-line node row that block uses; openNetworkCheck is a plain function that turns a TorStatus
 * into a short toast.
 */
@file:JvmName("SettingsScreenKt")

package app.ui.screens2

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.tor.CircuitInfo
import app.tor.TorStatus
import app.ui.compose.ActionLambda
import app.ui.compose.AppLockSetupDialog
import app.ui.compose.Restorekeydialog
import app.ui.theme.accentColor
import app.ui.theme.AppTheme
import settings.SettingOption
import app.ui.theme.dialogContainerColor
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel
import com.tortara.app.R
import kotlinx.coroutines.launch

/**
 * Lays out one circuit hop as a single line. A 12 dp shield tinted iconColor sits next to the
 * label at the left, and SpaceBetween pushes the value to the right edge. TorStatusDetails calls
 * it for the guard, middle and exit node.
 */
@Composable
fun CircuitNodeRow(label: String, value: String, iconColor: Color) {
    // Ultra-compact row for circuit node details
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The inner Row keeps icon and label together as one child, so SpaceBetween spreads only
        // two items: this group and the value.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Default.Security,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = iconColor
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * A full-width list row whose whole area triggers onClick. The container is transparent, so the
 * row takes the background of whatever card surrounds it.
 */
@Composable
fun SettingsClickItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    iconTint: Color = accentColor
) {
    // While iconTint stays at accentColor the headline uses the normal onSurface colour. Any other
    // tint colours the title too: a caller passing Color.Red gets both a red icon and a red title.
    ListItem(
        headlineContent = {
            Text(
                text = title,
                color = if (iconTint == accentColor) MaterialTheme.colorScheme.onSurface else iconTint
            )
        },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, contentDescription = null, tint = iconTint) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/**
 * This screen owns every dialog's visibility state. It hands the collected states and the dialog
 * flags to SettingsBackground/SettingsContent, whose cards only raise a flag and never close a
 * dialog themselves. onLoggedOut runs after log-out, account deletion and leaving; the nav host
 * leaves it at its default.
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    onLoggedOut: () -> Unit = {},
    onNavigateBlockedUsers: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // uriHandler is only forwarded to SettingsBackground; this screen opens no link itself.
    val uriHandler = LocalUriHandler.current
    // The scope belongs to this composition, so coroutines launched from the dialogs below are
    // cancelled once SettingsScreen leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // Each collectAsState result is handed down as a State object, not read here. Only the
    // composables that read .value, in the dialogs here or inside SettingsBackground, recompose
    // when a flow emits.
    val proxyEnabled = viewModel.proxyEnabled.collectAsState()
    val selectedLanguage = viewModel.selectedLanguage.collectAsState()
    val cacheSize = viewModel.cacheSize.collectAsState()
    val notificationsEnabled = viewModel.notificationsEnabled.collectAsState()
    val soundEnabled = viewModel.soundEnabled.collectAsState()
    val vibrationEnabled = viewModel.vibrationEnabled.collectAsState()
    val showOnlineStatus = viewModel.showOnlineStatus.collectAsState()
    val readReceipts = viewModel.readReceipts.collectAsState()
    val sendTypingIndicator = viewModel.sendTypingIndicator.collectAsState()
    val relayOnlyCalls = viewModel.relayOnlyCalls.collectAsState()
    val hqVideoH264 = viewModel.hqVideoH264.collectAsState()
    val secureAudioCbr = viewModel.secureAudioCbr.collectAsState()
    val autoDownloadMedia = viewModel.autoDownloadMedia.collectAsState()
    val anonymousMode = viewModel.anonymousMode.collectAsState()
    val anonymizing = viewModel.anonymizing.collectAsState()
    val torState = viewModel.torState.collectAsState()
    val torCircuitInfo = viewModel.torCircuitInfo.collectAsState()
    val torVersion = viewModel.torVersion.collectAsState()
    // The dialog flags use remember rather than rememberSaveable. They fall back to false, closing
    // any open dialog, when the activity is recreated, for example on rotation.
    val showLanguageDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }
    val showAppLockSetup = remember { mutableStateOf(false) }
    // The same AppLockSetupViewModel instance is passed to AppLockSetupDialog further down. The
    // method shown through appLockMethod therefore comes from the view model the dialog works on.
    val appLockViewModel: AppLockSetupViewModel = hiltViewModel()
    val appLockMethod = appLockViewModel.method.collectAsState()
    val showClearCacheDialog = remember { mutableStateOf(false) }
    val showClearHistoryDialog = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    val showLeaveDialog = remember { mutableStateOf(false) }
    val showAnonymizeDialog = remember { mutableStateOf(false) }
    val showKeyBackupDialog = remember { mutableStateOf(false) }
    // Delegated with by, so reads and writes inside the dialog lambdas go straight to the state,
    // and the text field recomposes on each keystroke.
    var backupPassword by remember { mutableStateOf("") }
    // Holds the string returned by exportKeyBackup between the Export click and the document
    // picker's result; null means nothing is waiting to be written.
    val pendingBackup = remember { mutableStateOf<String?>(null) }
    val showKeyRestoreDialog = remember { mutableStateOf(false) }
    val keyRestoreViewModel: KeyRestoreViewModel = hiltViewModel()
    val authViewModel: AuthViewModel = hiltViewModel()
    // Passed to Restorekeydialog as its first argument, so the dialog can reflect a restore that
    // is still running.
    val restoring by keyRestoreViewModel.restoring.collectAsState()
    // Both texts are resolved here, during composition. stringResource is a composable call and
    // cannot run inside the restore callback, which fires later outside composition.
    val restoreSuccessText = stringResource(2131755640)
    val restoreFailedText = stringResource(2131755637)
    // The picked document receives the prepared backup (ActionLambda kind 11, which toasts the
    // outcome). The backup is dropped either way, also when the picker is cancelled and the uri is
    // null, so a later export starts from a fresh exportKeyBackup call.
    val backupLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri ->
        ActionLambda(11, context, pendingBackup).invoke(uri)
    }
    // These display names are both what the list shows and what setLanguage receives. The radio
    // button is chosen by exact string equality with selectedLanguage, so a stored value spelled
    // any other way leaves no entry selected.
    val languages = listOf("English", "Русский")

    if (showKeyBackupDialog.value) {
        // Every way out of this dialog clears backupPassword, so the typed password never carries
        // over to the next opening. On confirm, exportKeyBackup reads the password before it is
        // cleared, and only then is the picker launched with the suggested file name.
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = {
                showKeyBackupDialog.value = false
                backupPassword = ""
            },
            confirmButton = {
                TextButton(onClick = {
                    pendingBackup.value = viewModel.exportKeyBackup(backupPassword)
                    showKeyBackupDialog.value = false
                    backupPassword = ""
                    backupLauncher.launch("keys.backup")
                }) { Text("Export") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showKeyBackupDialog.value = false
                    backupPassword = ""
                }) { Text("Cancel") }
            },
            title = { Text("Back up keys") },
            text = {
                OutlinedTextField(
                    value = backupPassword,
                    onValueChange = { backupPassword = it },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
            }
        )
    }

    // The arguments are, in order, the restoring state, the restore action and the dismiss action.
    // Every outcome shows a toast, but only success closes the dialog; after a failure it stays
    // open so another input can be tried.
    if (showKeyRestoreDialog.value) {
        Restorekeydialog(
            restoring,
            { input: String ->
                keyRestoreViewModel.restore(input) { success ->
                    Toast.makeText(
                        context,
                        if (success) restoreSuccessText else restoreFailedText,
                        Toast.LENGTH_SHORT
                    ).show()
                    if (success) showKeyRestoreDialog.value = false
                }
            },
            { showKeyRestoreDialog.value = false }
        )
    }

    // themeMode is collected only while the dialog is in the composition; the collection stops
    // when the dialog closes.
    if (showThemeDialog.value) {
        val themeMode by viewModel.themeMode.collectAsState()
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showThemeDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showThemeDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Theme") },
            text = {
                Column {
                    // One row per SettingOption entry, in declaration order. A tap on the row or
                    // on its radio button sets the mode and closes the dialog in one step, which
                    // is why confirmButton is empty.
                    SettingOption.entries.forEach { mode ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                viewModel.setThemeMode(mode)
                                showThemeDialog.value = false
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Marks the entry equal to the current themeMode; as long as themeMode
                            // is one of the entries, exactly one row shows as selected.
                            RadioButton(
                                selected = mode == themeMode,
                                onClick = {
                                    viewModel.setThemeMode(mode)
                                    showThemeDialog.value = false
                                }
                            )
                            // Shows the raw enum name, not a translated label.
                            Text(mode.name)
                        }
                    }
                }
            }
        )
    }

    // Closing only lowers the flag. Whatever the dialog changed stays in appLockViewModel.
    if (showAppLockSetup.value) {
        AppLockSetupDialog({ showAppLockSetup.value = false }, appLockViewModel)
    }

    // Follows the same pattern as the theme dialog. Choosing an entry applies it at once and
    // closes; Cancel or a tap outside closes without a change.
    if (showLanguageDialog.value) {
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showLanguageDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showLanguageDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Language") },
            text = {
                Column {
                    languages.forEach { language ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                viewModel.setLanguage(language)
                                showLanguageDialog.value = false
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = language == selectedLanguage.value,
                                onClick = {
                                    viewModel.setLanguage(language)
                                    showLanguageDialog.value = false
                                }
                            )
                            Text(language)
                        }
                    }
                }
            }
        )
    }

    // Confirm hands the flag state to SettingsLaunchAction with kind 0, then sets the flag to
    // false itself. The dialog therefore disappears at once, whatever the action later does with
    // that state.
    if (showClearCacheDialog.value) {
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showClearCacheDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    SettingsLaunchAction(coroutineScope, viewModel, context, showClearCacheDialog, 0).invoke()
                    showClearCacheDialog.value = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showClearCacheDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Clear cache") },
            text = { Text("Clear cached media?") }
        )
    }

    // clearChatHistory runs in the composition scope. The dialog closes right after the launch,
    // without waiting for the history to be cleared.
    if (showClearHistoryDialog.value) {
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showClearHistoryDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    coroutineScope.launch { viewModel.clearChatHistory(context) }
                    showClearHistoryDialog.value = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showClearHistoryDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Clear history") },
            text = { Text("Delete all chat history?") }
        )
    }

    // The flag is lowered before the coroutine starts, so the dialog is gone by the time logout
    // and navigation run.
    if (showLogoutDialog.value) {
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showLogoutDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog.value = false
                    coroutineScope.launch {
                        // logout starts the sign-out in the auth view model's own scope;
                        // navigation follows without waiting for it.
                        authViewModel.logout()
                        onLoggedOut()
                    }
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Log out") },
            text = { Text("Log out of this device?") }
        )
    }

    // The dialog closes first. onLoggedOut runs only if deleteAccount invokes its first lambda; a
    // ToastShower built with context and kind 0 is passed as the second argument.
    if (showDeleteAccountDialog.value) {
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showDeleteAccountDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteAccountDialog.value = false
                    viewModel.deleteAccount({ onLoggedOut() }, ToastShower(context, 0))
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAccountDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Delete account") },
            text = { Text("Delete the account permanently?") }
        )
    }

    // makeAnonymous receives a ToastShower of kind 1, and the dialog closes at once. Any progress
    // is visible through the anonymizing state passed to SettingsBackground, not through this
    // dialog.
    if (showAnonymizeDialog.value) {
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showAnonymizeDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.makeAnonymous(ToastShower(context, 1))
                    showAnonymizeDialog.value = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showAnonymizeDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Anonymous mode") },
            text = { Text("Switch to anonymous mode?") }
        )
    }

    // Confirming wipes all local data (deleteAllData), then signs out as the Log out dialog does.
    if (showLeaveDialog.value) {
        // Inside one coroutine the calls run in order: wipe, logout, then onLoggedOut. Navigation
        // away therefore happens only after deleteAllData and logout have returned.
        AlertDialog(
            containerColor = dialogContainerColor(),
            onDismissRequest = { showLeaveDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLeaveDialog.value = false
                    coroutineScope.launch {
                        // If deleteAllData throws, the coroutine ends here, and neither logout nor
                        // onLoggedOut runs.
                        viewModel.deleteAllData()
                        authViewModel.logout()
                        onLoggedOut()
                    }
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveDialog.value = false }) { Text("Cancel") }
            },
            title = { Text("Leave") },
            text = { Text("Delete all local data on this device and log out?") }
        )
    }

    // The dialogs above are emitted before, and outside, this AppTheme call; they take their
    // container colour from dialogContainerColor() instead.
    AppTheme(null) {
        Box(Modifier.fillMaxSize()) {
        // SettingsBackground(...) returns a function that is invoked with the Box scope as
        // receiver. The flags go down as MutableState objects so the cards can raise them, while
        // every closing step stays in this screen.
        SettingsBackground(
            onNavigateBack = onNavigateBack,
            viewModel = viewModel,
            notificationsEnabled = notificationsEnabled,
            soundEnabled = soundEnabled,
            vibrationEnabled = vibrationEnabled,
            showOnlineStatus = showOnlineStatus,
            readReceipts = readReceipts,
            sendTypingIndicator = sendTypingIndicator,
            relayOnlyCalls = relayOnlyCalls,
            hqVideoH264 = hqVideoH264,
            secureAudioCbr = secureAudioCbr,
            anonymousMode = anonymousMode,
            anonymizing = anonymizing,
            showAnonymizeDialog = showAnonymizeDialog,
            torState = torState,
            context = context,
            onNavigateBlockedUsers = onNavigateBlockedUsers,
            proxyEnabled = proxyEnabled,
            torCircuitInfo = torCircuitInfo,
            torVersion = torVersion,
            autoDownloadMedia = autoDownloadMedia,
            selectedLanguage = selectedLanguage,
            showLanguageDialog = showLanguageDialog,
            showThemeDialog = showThemeDialog,
            appLockMethod = appLockMethod,
            showAppLockSetup = showAppLockSetup,
            cacheSize = cacheSize,
            showClearCacheDialog = showClearCacheDialog,
            showKeyBackupDialog = showKeyBackupDialog,
            showKeyRestoreDialog = showKeyRestoreDialog,
            uriHandler = uriHandler,
            showClearHistoryDialog = showClearHistoryDialog,
            showLogoutDialog = showLogoutDialog,
            showDeleteAccountDialog = showDeleteAccountDialog,
            showLeaveDialog = showLeaveDialog
        ).invoke(this)
        }
    }
}

/**
 * Only the Switch reacts to input; the row itself has no click handler. enabled locks and greys
 * the switch alone, while the title and subtitle keep their normal look.
 */
@Composable
fun SettingsSwitchItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true
) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = {
            Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/**
 * Shows Tor's state as a colour, a status text and an icon, with an on/off switch and, when
 * connected, a new-identity button. While bootstrapping, a progress bar and a summary line appear
 * under the row.
 */
@Composable
fun TorSettingsItem(torState: TorStatus, enabled: Boolean, onToggle: (Boolean) -> Unit, onNewIdentity: () -> Unit) {
    // isBusy covers Bootstrapping, Connecting and Starting only. In Installing, Idle, Stopping,
    // Stopped and Error the switch stays enabled and the shield icon is shown instead of the
    // spinner.
    val isBootstrapping = torState is TorStatus.Bootstrapping
    // While Tor is starting up the toggle is locked
    val isBusy = isBootstrapping || torState is TorStatus.Connecting || torState is TorStatus.Starting
    val isConnected = torState is TorStatus.Connected
    // Branch order decides the colour: Connected is green, then any busy state is amber, then
    // Error is red, and everything else uses the theme's onSurfaceVariant. Bootstrapping, for
    // example, counts as busy, so it shows amber.
    val statusColor = when {
        isConnected -> Color(0xFF4CAF50)
        isBusy -> Color(0xFFFFA726)
        torState is TorStatus.Error -> Color(0xFFF44336)
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    // The when has no else branch, so it compiles only while it covers every TorStatus subtype; a
    // new subtype needs a branch here. Installing shares Starting's text and Stopping shares
    // Stopped's, while Bootstrapping formats its progress into its string.
    @Composable
    fun getStatusText(): String = when (torState) {
        is TorStatus.Idle -> stringResource(2131755726)
        is TorStatus.Installing, is TorStatus.Starting -> stringResource(2131755728)
        is TorStatus.Connecting -> stringResource(2131755730)
        is TorStatus.Bootstrapping -> stringResource(2131755724, torState.progress)
        is TorStatus.Connected -> stringResource(2131755723)
        is TorStatus.Stopping, is TorStatus.Stopped -> stringResource(2131755731)
        is TorStatus.Error -> stringResource(2131755727)
    }

    // Resolved once per composition and captured by the supportingContent lambda below.
    val statusText = getStatusText()

    Column {
        ListItem(
            headlineContent = { Text("Tor") },
            supportingContent = {
                Text(text = statusText, color = statusColor, style = MaterialTheme.typography.bodySmall)
            },
            leadingContent = {
                if (isBusy) {
                    // For every busy state the spinner replaces the shield, sized at 24 dp to
                    // match an icon.
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    Icon(
                        imageVector = Icons.Default.Security,
                        contentDescription = null,
                        tint = if (torState is TorStatus.Connected) Color(0xFF4CAF50) else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            },
            trailingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The refresh button appears only in Connected, so onNewIdentity is never
                    // offered during startup or after an error.
                    if (torState is TorStatus.Connected) {
                        IconButton(onClick = onNewIdentity) {
                            Icon(Icons.Default.Refresh, contentDescription = null)
                        }
                    }
                    // checked follows the enabled argument, not torState, so the switch shows what
                    // the caller set even while Tor is still starting. It is locked only while
                    // isBusy holds.
                    Switch(checked = enabled, onCheckedChange = onToggle, enabled = !isBusy)
                }
            },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
        if (torState is TorStatus.Bootstrapping) {
            // progress is divided by 100 to fit the 0..1 range the indicator takes: a progress of
            // 40 gives 0.4, a bar 40 percent full.
            LinearProgressIndicator(
                progress = { torState.progress / 100f },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = accentColor,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
            // summary is shown exactly as given, and only in the Bootstrapping state.
            Text(
                text = torState.summary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Detail block shown below the Tor row. When connected it shows a version line and the three-hop
 * circuit; on Error, the message with an icon; for Starting, Connecting or Bootstrapping, one
 * status line each. Every other state shows a single fallback text.
 */
@Composable
fun TorStatusDetails(torState: TorStatus, circuitInfo: CircuitInfo?, torVersion: String?) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        when (torState) {
            is TorStatus.Connected -> {
                // Without a version, both the line and its 8 dp spacer are skipped, so the circuit
                // block moves up.
                if (torVersion != null) {
                    Text(
                        text = stringResource(2131755732, torVersion),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.height(8.dp))
                }
                // The let block ends in a Text call, which returns Unit, so the let result is
                // never null. The fallback text after ?: therefore appears only when circuitInfo
                // itself is null.
                circuitInfo?.let { info ->
                    Text(
                        text = stringResource(2131755245),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(Modifier.height(4.dp))
                    // The hops are listed as guard, middle, exit, with blue, purple and green
                    // tints.
                    CircuitNodeRow(stringResource(2131755375), info.guardNode, Color(0xFF2196F3))
                    CircuitNodeRow(stringResource(2131755613), info.middleNode, Color(0xFF9C27B0))
                    CircuitNodeRow(stringResource(2131755310), info.exitNode, Color(0xFF4CAF50))
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = stringResource(2131755065),
                        color = Color(0xFF4CAF50),
                        style = MaterialTheme.typography.bodySmall
                    )
                } ?: Text(
                    text = stringResource(2131755124),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            is TorStatus.Error -> {
                // Shows torState.message exactly as given, next to a 20 dp error icon in the
                // theme's error colour.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Error,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.error
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = torState.message,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            is TorStatus.Starting -> Text(
                text = stringResource(2131755387),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            is TorStatus.Connecting -> Text(
                text = stringResource(2131755698),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            is TorStatus.Bootstrapping -> Text(
                text = stringResource(2131755305),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            else -> Text(
                text = stringResource(2131755277),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Click of the settings "Tor network" row. No body of it is left in the tree; (guess) it reports
 * the Tor status current at the click with the same texts as the row's subtitle.
 */
fun openNetworkCheck(context: Context, status: TorStatus) {
    // Every status other than Connected, including Bootstrapping and Error, yields the stopped
    // text. The status is the value passed at the call, not a live reading of Tor.
    val text = context.getString(
        if (status is TorStatus.Connected) R.string.settings_tor_status_connected else R.string.settings_tor_status_stopped
    )
    // Shown with LENGTH_SHORT and the given context; nothing else happens on the click.
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
