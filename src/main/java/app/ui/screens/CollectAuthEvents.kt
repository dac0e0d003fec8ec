package app.ui.screens

import com.tortara.app.ui.viewmodel.AuthViewModel

/**
 * Collects auth events from [AuthViewModel] with a [LoginSuccessCollector].
 */
internal suspend fun CollectAuthEvents(
    viewModel: AuthViewModel,
    onLoginSuccess: () -> Unit,
) {
    // This suspends while collecting. Cancelling the calling coroutine stops the collection.
    viewModel.events.collect(LoginSuccessCollector(onLoginSuccess))
}
