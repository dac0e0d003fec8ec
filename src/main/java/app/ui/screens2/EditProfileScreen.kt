/*
 * Edit-profile screen that copies the view model's current user into three local text states and
 * collects save results to show a snackbar and navigate back. It also lets the user pick a new
 * avatar through the system content picker. The top bar gets the text states, the loading flag and
 * the view model. The body gets the picker launcher, the selected avatar URI and the current user.
 * Both share the same name, last-name and bio state, so edits made in one are seen by the other.
 */
package app.ui.screens2

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.ui.screens.ScreenContentLambda as EditProfileTopBar
import app.ui.screens.SnackbarHostLambda
import androidx.hilt.navigation.compose.hiltViewModel
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.EditProfileViewModel

@Composable
fun EditProfileScreen(
    onNavigateBack: () -> Unit,
    viewModel: EditProfileViewModel = hiltViewModel()
) {
    val currentUser = viewModel.currentUser.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val selectedAvatarUri = viewModel.selectedAvatarUri.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The string is resolved here because stringResource is composable and cannot be called from
    // the collector's coroutine.
    val profileSavedMsg = stringResource(R.string.toast_edit_profile_saved)

    val name = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }

    // This effect is keyed on the user, so each new user value overwrites the fields, along with
    // any unsaved edits. A null user leaves the fields as they are.
    LaunchedEffect(currentUser.value) {
        currentUser.value?.let { user ->
            name.value = user.firstName.orEmpty()
            lastName.value = user.lastName.orEmpty()
            bio.value = user.bio.orEmpty()
        }
    }

    // Keyed on Unit, the collector starts once while the screen is in composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) {
        viewModel.saveResult.collect(
            SaveResultCollector(
                snackbarHostState,
                profileSavedMsg,
                onNavigateBack
            )
        )
    }

    // A cancelled pick from GetContent passes null, which leaves the selected avatar unchanged.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri -> uri?.let { viewModel.selectAvatar(it) } }
    )

    Scaffold(
        topBar = {
            EditProfileTopBar(
                onNavigateBack,
                viewModel,
                isLoading,
                name,
                lastName,
                bio
            ).invoke(currentComposer, 0)
        },
        snackbarHost = {
            SnackbarHostLambda(
                snackbarHostState,
                3
            ).invoke(currentComposer, 0)
        },
        containerColor = Color.Transparent
    ) { padding ->
        ScreenContentLambda(
            launcher,
            selectedAvatarUri,
            currentUser,
            name,
            lastName,
            bio
        ).invoke(padding, currentComposer, 0)
    }
}
