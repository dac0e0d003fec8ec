package app.license.screen

import androidx.compose.runtime.MutableState
import com.tortara.app.licensing.ActivationFailure
import com.tortara.app.licensing.ActivationSuccess
import com.tortara.app.licensing.LicenseManager
import kotlinx.coroutines.CoroutineScope

// Активирует введённый ключ и пишет текст результата в messageState.
suspend fun activateAndReportStatus(
    manager: LicenseManager,
    keyState: MutableState<String>,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    inactiveMessage: String,
    networkErrorMessage: String,
    notFoundMessage: String,
    tierOneMessage: String,
    tierTwoMessage: String,
    tierZeroMessage: String
) {
    // Uses whatever the key field holds at call time; nothing here trims or rejects a blank key.
    val p = manager.activate(keyState.value)
    val text = when {
        p is ActivationSuccess -> ""
        // 403: the server knows the code and refuses it (revoked).
        p === ActivationFailure.FORBIDDEN -> inactiveMessage
        // 404, or a code the local Base58Check refuses (InvalidUuid).
        p === ActivationFailure.NOT_FOUND -> notFoundMessage
        // 409: the code is bound to other devices, so it is not active on this one.
        p === ActivationFailure.CONFLICT -> tierOneMessage
        // ActivationError: transport failure, rate limit or server error, all worth another try.
        else -> networkErrorMessage
    }
    // Success leaves an empty message.
    messageState.value = text
    loadingState.value = false
}

/** [activateAndReportStatus] as the coroutine body ActivateLicenseAction launches. */
class LicenseStatusCoroutine(
    private val manager: LicenseManager,
    private val inactiveMessage: String,
    private val networkErrorMessage: String,
    private val notFoundMessage: String,
    private val tierOneMessage: String,
    private val tierTwoMessage: String,
    private val tierZeroMessage: String,
    private val keyState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activateAndReportStatus(
        manager, keyState, messageState, loadingState, inactiveMessage, networkErrorMessage,
        notFoundMessage, tierOneMessage, tierTwoMessage, tierZeroMessage,
    )
}
