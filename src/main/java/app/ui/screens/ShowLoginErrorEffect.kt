package app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.tortara.app.ui.viewmodel.AuthViewModel

/**
 * Shows a login error as a snackbar and then resets the login state.
 */
internal suspend fun ShowLoginErrorEffect(
    snackbarHostState: SnackbarHostState,
    viewModel: AuthViewModel,
    loginState: State<AuthViewModel.LoginState>,
) {
    if (loginState.value is AuthViewModel.LoginState.Error) {
        val message = (loginState.value as AuthViewModel.LoginState.Error).message
        // showSnackbar suspends until the snackbar is dismissed, so the reset runs only
        // afterwards. If the effect is cancelled first, the reset is skipped.
        snackbarHostState.showSnackbar(message)
        viewModel.resetLoginState()
    }
}
