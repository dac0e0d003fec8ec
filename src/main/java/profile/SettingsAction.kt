package profile

import androidx.compose.runtime.MutableState

/**
 * Confirm button of a settings dialog ([kind] 16): closes the dialog by clearing [dialogState],
 * then runs [onConfirm].
 */
class SettingsAction(
    val onConfirm: () -> Unit,
    val dialogState: MutableState<*>,
    val kind: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (dialogState as MutableState<Boolean>).value = false
        onConfirm()
    }
}
