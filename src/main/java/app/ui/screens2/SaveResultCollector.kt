/*
 * Handles each save result. Success shows the given message and then navigates back. An error
 * shows its own message and leaves the screen open.
 */
package app.ui.screens2

import androidx.compose.material3.SnackbarHostState
import com.tortara.app.ui.viewmodel.EditProfileViewModel.SaveResult
import kotlinx.coroutines.flow.FlowCollector

class SaveResultCollector(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
    private val onNavigateBack: () -> Unit
) :
    FlowCollector<SaveResult> {
    override suspend fun emit(result: SaveResult) {
        when (result) {
            is SaveResult.Success -> {
                // showSnackbar suspends until the snackbar goes away, so navigation back waits for
                // that.
                snackbarHostState.showSnackbar(message)
                onNavigateBack()
                return
            }

            is SaveResult.Error -> snackbarHostState.showSnackbar(result.message)
        }
    }
}
