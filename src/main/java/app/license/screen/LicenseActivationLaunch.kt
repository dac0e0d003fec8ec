package app.license.screen

import android.content.Context
import com.tortara.app.R
import com.tortara.app.licensing.ActivationError
import com.tortara.app.licensing.ActivationFailure
import com.tortara.app.licensing.ActivationSuccess
import com.tortara.app.licensing.ErrorKind
import com.tortara.app.licensing.LicenseActive
import com.tortara.app.licensing.LicenseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Activates [code] and hands [onDone] the text for the outcome: "" when the licence is active,
 * [expired] when the activation holds no time left, otherwise the message for the failure.
 */
fun CoroutineScope.launchActivation(
    manager: LicenseManager,
    code: String,
    deviceLimit: String,
    revoked: String,
    activationFailed: String,
    invalidCode: String,
    network: String,
    expired: String,
    onDone: (String) -> Unit,
): Job = launch {
    val result = manager.activate(code)
    onDone(
        when {
            result is ActivationSuccess -> if (manager.status.value is LicenseActive) "" else expired
            result === ActivationFailure.CONFLICT -> deviceLimit
            result === ActivationFailure.FORBIDDEN -> revoked
            result === ActivationFailure.NOT_FOUND -> invalidCode
            result is ActivationError && result.kind == ErrorKind.NETWORK -> network
            else -> activationFailed
        },
    )
}

/** The same with the app's texts; [onDone] gets the message and whether the licence is active. */
fun CoroutineScope.launchActivation(
    manager: LicenseManager,
    code: String,
    context: Context,
    onDone: (String, Boolean) -> Unit,
): Job = launchActivation(
    manager, code,
    context.getString(R.string.license_error_device_limit),
    context.getString(R.string.license_error_revoked),
    context.getString(R.string.license_error_activation_failed),
    context.getString(R.string.license_error_invalid_code),
    context.getString(R.string.license_error_network),
    context.getString(R.string.license_error_expired),
) { message ->
    val active = manager.status.value as? LicenseActive
    if (message.isEmpty() && active != null) {
        onDone(context.getString(R.string.license_active, LicenseManager.formatEpochDate(active.expiryMillis)), true)
    } else {
        onDone(message, false)
    }
}
