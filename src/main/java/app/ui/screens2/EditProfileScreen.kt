package app.ui.screens2

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.EditProfileViewModel

@Composable
fun EditProfileScreen(
    onNavigateBack: () -> Unit,
    viewModel: EditProfileViewModel = hiltViewModel()
) {
    val currentUser by viewModel.currentUser.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val selectedAvatarUri by viewModel.selectedAvatarUri.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val profileSavedMsg = stringResource(R.string.toast_edit_profile_saved)

    // Edit buffers start empty and are filled only once currentUser is non-null.
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var bio by remember { mutableStateOf("") }

    // Keyed on currentUser, so each new user value overwrites any unsaved edits. A null user
    // leaves the fields unchanged.
    LaunchedEffect(currentUser) {
        currentUser?.let { user ->
            name = user.name
            username = user.userTag
            bio = user.bio
        }
    }

    // Keyed on Unit, so the collector is attached once while the screen stays composed. The saved
    // message is the one resolved when this effect starts.
    LaunchedEffect(Unit) {
        viewModel.saveResult.collect(
            SaveResultCollector(
                snackbarHostState,
                profileSavedMsg,
                onNavigateBack
            )
        )
    }

    // A cancelled pick from GetContent passes null to onAvatarSelected.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = viewModel::onAvatarSelected
    )

    Scaffold(
        topBar = {
            ScreenContentLambda(
                onNavigateBack,
                viewModel,
                isLoading,
                name,
                username,
                bio
            )
        },
        snackbarHost = {
            SnackbarHostLambda(
                snackbarHostState,
                Modifier.padding(
                    bottom = 48.dp
                )
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        ProfileHeaderContent(
            launcher,
            selectedAvatarUri,
            currentUser,
            name,
            username,
            bio,
            padding
        )
    }
}
