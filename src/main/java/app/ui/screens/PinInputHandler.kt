/*
 * Handles PIN input for the app lock: kind 0 replaces the stored value and any other kind appends.
 * Each accepted change clears the view model's error.
 */
package app.ui.screens

import androidx.compose.runtime.MutableState
import com.tortara.app.ui.viewmodel.AppLockViewModel

class PinInputHandler(
    private val viewModel: AppLockViewModel,
    private val passwordState: MutableState<String>,
    private val kind: Int, // 0 = replace the value, else append while shorter than 8
) : (String) -> Unit {
    override fun invoke(pin: String) {
        when (kind) {
            0 -> { passwordState.value = pin; viewModel.clearError() }
            else -> if (passwordState.value.length < 8) {
                passwordState.value = passwordState.value + pin
                viewModel.clearError()
            }
        }
    }
}
