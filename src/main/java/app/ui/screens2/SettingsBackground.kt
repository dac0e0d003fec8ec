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
import com.tortara.app.ui.viewmodel.SettingsViewModel

/**
 * Bundles the settings screen's states, callbacks and platform handles so the screen can be drawn
 * by calling the instance inside a Box. Entries typed MutableState are passed on writable.
 */
class SettingsBackground(
    private val onBack: () -> Unit,
    private val viewModel: SettingsViewModel,
    private val themeState: State<*>,
    private val languageState: State<*>,
    private val notificationsState: State<*>,
    private val biometricState: State<*>,
    private val syncState: State<*>,
    private val privacyState: State<*>,
    private val emailState: State<*>,
    private val phoneState: State<*>,
    private val locationState: State<*>,
    private val twoFactorState: State<*>,
    private val avatarState: State<*>,
    private val nameState: MutableState<*>,
    private val versionState: State<*>,
    private val appContext: Context,
    private val onLogout: () -> Unit,
    private val dialogState: State<*>,
    private val editingState: State<*>,
    private val loadingState: State<*>,
    private val errorState: State<*>,
    private val successState: State<*>,
    private val showDialogState: MutableState<*>,
    private val showPickerState: MutableState<*>,
    private val sheetState: State<*>,
    private val draftState: MutableState<*>,
    private val progressState: State<*>,
    private val showAvatarState: MutableState<*>,
    private val showLogoutState: MutableState<*>,
    private val showDeleteState: MutableState<*>,
    private val uriHandler: UriHandler,
    private val showPasswordState: MutableState<*>,
    private val showLanguageState: MutableState<*>,
    private val showThemeState: MutableState<*>,
    private val showPrivacyState: MutableState<*>
) {
    // Runs with the caller's BoxScope as receiver, so it must be invoked from within a Box.
    @Composable
    operator fun invoke(scope: BoxScope) =
        with(scope) {
            // A transparent container lets whatever the enclosing Box draws show behind the
            // settings. The arguments to SettingsContent are positional, and many share the type
            // State<*>, so a swapped pair still compiles. Their order must follow
            // SettingsContent's parameter list exactly.
            Scaffold(
                containerColor = Color.Transparent,
                topBar = ScreenContent3(10, onBack),
                content =
                    SettingsContent(
                        viewModel,
                        themeState,
                        languageState,
                        notificationsState,
                        biometricState,
                        syncState,
                        privacyState,
                        emailState,
                        phoneState,
                        locationState,
                        twoFactorState,
                        avatarState,
                        nameState,
                        versionState,
                        appContext,
                        onLogout,
                        dialogState,
                        editingState,
                        loadingState,
                        errorState,
                        successState,
                        showDialogState,
                        showPickerState,
                        sheetState,
                        draftState,
                        progressState,
                        showAvatarState,
                        showLogoutState,
                        showDeleteState,
                        uriHandler,
                        showPasswordState,
                        showLanguageState,
                        showThemeState,
                        showPrivacyState
                    )
            )
        }
}
