/*
 * Waits for the settings view model to clear the cache, then resets the caller's loading flag and
 * shows a short toast. If clearCache throws, the flag stays set and no toast appears.
 */
package app.ui.screens2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.SettingsViewModel

suspend fun clearCacheCoroutine(
    viewModel: SettingsViewModel,
    context: Context,
    isLoadingMedia: MutableState<Boolean>,
) {
    viewModel.clearCache()

    isLoadingMedia.value = false
    Toast.makeText(
        context,
        context.getString(R.string.toast_settings_cache_cleared),
        Toast.LENGTH_SHORT,
    ).show()
}
