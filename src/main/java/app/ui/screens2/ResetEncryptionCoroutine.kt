/*
 * Waits for the settings view model to reset encryption, then clears the caller's loading flag and
 * shows a short keys-destroyed toast. If resetEncryption throws, neither step runs.
 */
package app.ui.screens2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.SettingsViewModel

suspend fun resetEncryptionCoroutine(
    viewModel: SettingsViewModel,
    context: Context,
    isLoadingMedia: MutableState<Boolean>,
) {
    viewModel.resetEncryption()

    isLoadingMedia.value = false

    Toast.makeText(
        context,
        context.getString(R.string.msg_settings_keys_destroyed),
        Toast.LENGTH_SHORT,
    ).show()
}
