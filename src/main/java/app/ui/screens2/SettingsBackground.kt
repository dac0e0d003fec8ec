/*
 * Bundles the settings screen's state holders, dialog flags and callbacks so that a Box can draw
 * the whole screen by invoking one object. The constructor only stores its arguments. Invoke,
 * called with the enclosing BoxScope, places a Scaffold whose top bar comes from ScreenContent3
 * and whose body is a SettingsContent built from those same values. The Scaffold's inner padding
 * is handed to SettingsContent's invoke. Each MutableState is the caller's own object, so a write
 * made through it from SettingsContent is seen by the caller as well.
 */
package app.ui.screens2

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import app.ui.screens.ScreenContent3
import app.tor.CircuitInfo
import app.tor.TorStatus
import com.tortara.app.ui.viewmodel.SettingsViewModel

/**
 * Stores State objects rather than values read from them, so each read is deferred until
 * SettingsContent runs instead of happening once when this object is built. Changing a parameter
 * here means changing the positional argument list in invoke to match.
 */
class SettingsBackground(
    private val onNavigateBack: () -> Unit,
    private val viewModel: SettingsViewModel,
    private val notificationsEnabled: State<Boolean>,
    private val soundEnabled: State<Boolean>,
    private val vibrationEnabled: State<Boolean>,
    private val showOnlineStatus: State<Boolean>,
    private val readReceipts: State<Boolean>,
    private val sendTypingIndicator: State<Boolean>,
    private val relayOnlyCalls: State<Boolean>,
    private val hqVideoH264: State<Boolean>,
    private val secureAudioCbr: State<Boolean>,
    private val anonymousMode: State<Boolean>,
    private val anonymizing: State<Boolean>,
    private val showAnonymizeDialog: MutableState<Boolean>,
    private val torState: State<TorStatus>,
    private val context: Context,
    private val onNavigateBlockedUsers: () -> Unit,
    private val proxyEnabled: State<Boolean>,
    private val torCircuitInfo: State<CircuitInfo?>,
    private val torVersion: State<String?>,
    private val autoDownloadMedia: State<Boolean>,
    private val selectedLanguage: State<String>,
    private val showLanguageDialog: MutableState<Boolean>,
    private val showThemeDialog: MutableState<Boolean>,
    private val appLockMethod: State<String>,
    private val showAppLockSetup: MutableState<Boolean>,
    private val cacheSize: State<Long>,
    private val showClearCacheDialog: MutableState<Boolean>,
    private val showKeyBackupDialog: MutableState<Boolean>,
    private val showKeyRestoreDialog: MutableState<Boolean>,
    private val uriHandler: UriHandler,
    private val showClearHistoryDialog: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>,
    private val showDeleteAccountDialog: MutableState<Boolean>,
    private val showLeaveDialog: MutableState<Boolean>
) {
    // Declared as operator invoke, so an instance is called like a function with the BoxScope of
    // the Box it belongs to. ScreenContent3 and SettingsContent are constructed inside the slot
    // lambdas and invoked immediately, so fresh instances are made each time those slots
    // recompose. No state is kept between calls.
    @Composable
    operator fun invoke(scope: BoxScope) =
        with(scope) {
            // A transparent container lets whatever the enclosing Box draws show behind the
            // settings. The arguments to SettingsContent are positional, and many share the type
            // State<Boolean>, so a swapped pair still compiles. Their order must follow
            // SettingsContent's parameter list exactly.
            Scaffold(
                containerColor = Color.Transparent,
                topBar = { ScreenContent3(10, onNavigateBack)() },
                content = { padding ->
                    SettingsContent(
                        viewModel,
                        notificationsEnabled,
                        soundEnabled,
                        vibrationEnabled,
                        showOnlineStatus,
                        readReceipts,
                        sendTypingIndicator,
                        relayOnlyCalls,
                        hqVideoH264,
                        secureAudioCbr,
                        anonymousMode,
                        anonymizing,
                        showAnonymizeDialog,
                        torState,
                        context,
                        onNavigateBlockedUsers,
                        proxyEnabled,
                        torCircuitInfo,
                        torVersion,
                        autoDownloadMedia,
                        selectedLanguage,
                        showLanguageDialog,
                        showThemeDialog,
                        appLockMethod,
                        showAppLockSetup,
                        cacheSize,
                        showClearCacheDialog,
                        showKeyBackupDialog,
                        showKeyRestoreDialog,
                        uriHandler,
                        showClearHistoryDialog,
                        showLogoutDialog,
                        showDeleteAccountDialog,
                        showLeaveDialog
                    ).invoke(padding)
                }
            )
        }
}
