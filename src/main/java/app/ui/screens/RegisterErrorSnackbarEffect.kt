package app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.tortara.app.ui.viewmodel.AuthViewModel

/** Side effect: show a snackbar on a register error, then reset the VM state. */
suspend fun RegisterErrorSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    viewModel: AuthViewModel,
    registerState: State<AuthViewModel.RegisterState>,
) {
    if (registerState.value is AuthViewModel.RegisterState.Error) {
        snackbarHostState.showSnackbar((registerState.value as AuthViewModel.RegisterState.Error).message)
        // showSnackbar suspends until the snackbar is dismissed, so the state is reset only after
        // the user has seen the message.
        viewModel.resetRegisterState()
    }
}
