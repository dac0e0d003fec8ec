package app.license.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tortara.app.R
import com.tortara.app.licensing.ActivationError
import com.tortara.app.licensing.ActivationErrorKind
import com.tortara.app.licensing.ActivationFailure
import com.tortara.app.licensing.ActivationResult
import com.tortara.app.licensing.ActivationSuccess
import com.tortara.app.licensing.LicenseManager
import com.tortara.app.ui.screens.license.LicenseViewModel

// Активирует ключ и показывает сообщение из строковых ресурсов.
suspend fun activateLicenseWithMessage(
    viewModel: LicenseViewModel,
    context: Context,
    keyState: MutableState<String>,
    licensedState: MutableState<Boolean>,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>
) {
    val result: ActivationResult =
        viewModel.manager.activate(keyState.value)
    if (result is ActivationSuccess) {
        licensedState.value = true
        // Дата истечения подставляется, только если она ещё не прошла.
        val exp = viewModel.manager.store.getLong("lic_expires_ms", 0L)
            .takeIf { it > viewModel.manager.trustedNowMillis() }
        // A missing key reads as 0 and, like any expiry not after trustedNowMillis, leaves the
        // date empty.
        val date = exp?.let { LicenseManager.formatEpochDate(it) } ?: ""
        messageState.value = context.getString(R.string.license_active, date)
        // The key is cleared only on success, so a rejected key stays for editing.
        keyState.value = ""
    } else {
        licensedState.value = false
        // The ActivationSuccess branch cannot be reached here but keeps the when exhaustive over
        // ActivationResult.
        messageState.value = when (result) {
            ActivationFailure.INACTIVE -> context.getString(R.string.license_error_inactive)
            ActivationFailure.NETWORK_ERROR -> context.getString(R.string.license_error_network)
            ActivationFailure.NOT_FOUND -> context.getString(R.string.license_error_not_found)
            is ActivationError -> when (result.kind) {
                ActivationErrorKind.NOT_FOUND -> context.getString(R.string.license_activation_error_not_found)
                ActivationErrorKind.INACTIVE -> context.getString(R.string.license_activation_error_inactive)
                ActivationErrorKind.SUSPENDED -> context.getString(R.string.license_activation_error_suspended)
            }
            is ActivationSuccess -> ""
        }
    }
    // Runs on both branches; an exception from activate skips it.
    loadingState.value = false
}
