/*
 * Shows the blocked-users screen by collecting the view model's blocked list and loading flag as
 * Compose state. ScreenLambda builds the body from them and the view model, using the Scaffold's
 * inner padding.
 */
package app.ui.screens2

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose.ScreenLambda
import app.ui.screens.ScreenContent3
import com.tortara.app.ui.viewmodel.BlockedUsersViewModel

@Composable
fun BlockedUsersScreen(onNavigateBack: () -> Unit,
                       viewModel: BlockedUsersViewModel = hiltViewModel()
) {
    // Passing the State holders rather than their values lets ScreenLambda read updates on later
    // recompositions.
    val blockedUsers = viewModel.blocked.collectAsState()
    val loading = viewModel.loading.collectAsState()

    Scaffold(
        topBar = {
            ScreenContent3(7, onNavigateBack)()
        },
        containerColor = Color.Transparent
    ) { padding ->
        ScreenLambda(blockedUsers, viewModel, loading, 3)(padding)
    }
}
