package app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Side effect: sets [passwordRequired] when [state] holds "needs_password". */
suspend fun PasswordRequirementEffect(
    state: State<String?>,
    passwordRequired: MutableState<Boolean>,
) {
    if (state.value == "needs_password") {
        // Only ever sets true; any other state leaves the flag unchanged.
        passwordRequired.value = true
    }
}
