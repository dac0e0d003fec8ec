/*
 * Starts a biometric prompt if an activity is present and biometrics are enabled, and hands
 * success to AppLockEventLambda with code 3. Errors go to MultiLambda(2), which returns Unit, and
 * cancel does nothing.
 */
package app.ui.screens

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.AppLockViewModel

/** Shows the biometric prompt when [biometricEnabled] is true and the lock type is biometric or empty. */
suspend fun AutoBiometricPromptEffect(
    activity: FragmentActivity?,
    biometricEnabled: Boolean,
    lockType: String,
    viewModel: AppLockViewModel,
    context: Context,
) {
    if (activity != null && biometricEnabled) {
        // An empty lock type counts as biometric: lockType "" with biometricEnabled true shows the
        // prompt, while "pin" shows nothing.
        if (lockType == "biometric" || lockType.isEmpty()) {
            viewModel.biometricAuthManager.authenticate(
                activity = activity,
                title = context.getString(R.string.biometric_prompt_title_en),
                subtitle = context.getString(R.string.biometric_prompt_subtitle_en),
                onSuccess = AppLockEventLambda(viewModel, 3),
                onError = { MultiLambda(2)(it) },
                onCancel = {},
                skipCrypto = true,
            )
        }
    }
}
