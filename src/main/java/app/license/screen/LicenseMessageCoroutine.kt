package app.license.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tortara.app.R
import com.tortara.app.licensing.ActivationFailure
import com.tortara.app.licensing.ActivationResult
import com.tortara.app.licensing.ActivationSuccess
import com.tortara.app.licensing.LicenseManager
import com.tortara.app.ui.screens.license.LicenseViewModel
import kotlinx.coroutines.CoroutineScope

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
        // The same messages as activateAndReportStatus gives for each answer.
        messageState.value = when {
            // 403: the server knows the code and refuses it (revoked).
            result === ActivationFailure.FORBIDDEN -> context.getString(R.string.license_error_inactive)
            // 404, or a code the local Base58Check refuses (InvalidUuid).
            result === ActivationFailure.NOT_FOUND -> context.getString(R.string.license_error_not_found)
            // 409: the code is bound to other devices, so it is not active on this one.
            result === ActivationFailure.CONFLICT -> context.getString(R.string.license_activation_error_inactive)
            // ActivationError: transport failure, rate limit or server error, all worth another try.
            else -> context.getString(R.string.license_error_network)
        }
    }
    // Runs on both branches; an exception from activate skips it.
    loadingState.value = false
}

/** [activateLicenseWithMessage] as the coroutine body the licence dialog launches. */
class LicenseMessageCoroutine(
    private val viewModel: LicenseViewModel,
    private val context: Context,
    private val keyState: MutableState<String>,
    private val licensedState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        activateLicenseWithMessage(viewModel, context, keyState, licensedState, messageState, loadingState)
}
