/*
 * Waits for all data to be deleted, clears the loading flag, then calls onLogout. An exception
 * from deleteAllData skips both steps.
 */
package app.ui.screens2

import androidx.compose.runtime.MutableState
import com.tortara.app.ui.viewmodel.SettingsViewModel

suspend fun deleteAllDataCoroutine(
    viewModel: SettingsViewModel,
    onLogout: () -> Unit,
    isLoadingMedia: MutableState<Boolean>,
) {
    viewModel.deleteAllData()
    isLoadingMedia.value = false
    onLogout()
}
