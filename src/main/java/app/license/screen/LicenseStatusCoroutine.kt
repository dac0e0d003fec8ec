package app.license.screen

import androidx.compose.runtime.MutableState
import com.tortara.app.licensing.ActivationError
import com.tortara.app.licensing.ActivationErrorKind
import com.tortara.app.licensing.ActivationFailure
import com.tortara.app.licensing.ActivationSuccess
import com.tortara.app.licensing.LicenseManager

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
    val text = when (p) {
        is ActivationSuccess -> ""
        ActivationFailure.INACTIVE -> inactiveMessage
        ActivationFailure.NETWORK_ERROR -> networkErrorMessage
        ActivationFailure.NOT_FOUND -> notFoundMessage
        is ActivationError -> when (p.kind) {
            // Error kinds map to the tier messages, which are separate from the same-named
            // ActivationFailure messages above.
            ActivationErrorKind.NOT_FOUND -> tierZeroMessage
            ActivationErrorKind.INACTIVE -> tierOneMessage
            ActivationErrorKind.SUSPENDED -> tierTwoMessage
        }
    }
    // Success leaves an empty message.
    messageState.value = text
    loadingState.value = false
}
