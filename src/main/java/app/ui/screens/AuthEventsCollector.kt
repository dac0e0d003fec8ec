/*
 * A suspend function object that, when invoked, collects the view model's events, handing each to
 * a RegisterSuccessCollector wrapping onEvent.
 */
package app.ui.screens

import com.tortara.app.ui.viewmodel.AuthViewModel
import kotlinx.coroutines.CoroutineScope

class AuthEventsCollector(
    val viewModel: AuthViewModel,
    val onEvent: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.events.collect(RegisterSuccessCollector(onEvent))
    }
}
