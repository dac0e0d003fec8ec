/*
 * Callable action that starts the biometric prompt from the app-lock view model and picks its
 * callback codes by mode. Mode 0 pairs AppLockEventLambda code 1 with MultiLambda(0), and every
 * other mode pairs code 2 with MultiLambda(1). Both branches use the same title and subtitle
 * strings, skip crypto and ignore cancellation.
 */
package app.ui.screens

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.AppLockViewModel

/**
 * Mode is fixed when the action is built, so each instance always takes the same branch.
 */
class BiometricAuthAction(
    private val activity: FragmentActivity?,
    private val viewModel: AppLockViewModel,
    private val context: Context,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // With a null activity either branch does nothing, because authenticate is only called
            // with a non-null activity.
            0 -> if (activity != null) {
                viewModel.biometricAuthManager.authenticate(
                    activity = activity,
                    title = context.getString(R.string.biometric_prompt_title_en),
                    subtitle = context.getString(R.string.biometric_prompt_subtitle_en),
                    onSuccess = AppLockEventLambda(viewModel, 1),
                    onError = { MultiLambda(0)(it) },
                    onCancel = {},
                    skipCrypto = true,
                )
            }
            else -> if (activity != null) {
                viewModel.biometricAuthManager.authenticate(
                    activity = activity,
                    title = context.getString(R.string.biometric_prompt_title_en),
                    subtitle = context.getString(R.string.biometric_prompt_subtitle_en),
                    onSuccess = AppLockEventLambda(viewModel, 2),
                    onError = { MultiLambda(1)(it) },
                    onCancel = {},
                    skipCrypto = true,
                )
            }
        }
    }
}
