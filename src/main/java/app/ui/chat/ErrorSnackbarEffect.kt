/*
 * Shows the pending error as a snackbar, then clears it in the view model. showSnackbar suspends
 * until dismissal, so clearing waits; a null error does nothing.
 */
package app.ui.chat

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.tortara.app.ui.viewmodel.ChatViewModel

suspend fun ErrorSnackbarEffect(
    errorMessageState: State<String?>,
    snackbarHostState: SnackbarHostState,
    viewModel: ChatViewModel
) {
    errorMessageState.value?.let { message ->
        snackbarHostState.showSnackbar(message)
        viewModel.clearError()
    }
}
