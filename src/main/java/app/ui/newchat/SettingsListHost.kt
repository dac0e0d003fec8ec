@file:JvmName("SettingsListHost")

package app.ui.newchat

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose2.CreateGroupTopBar
import app.ui.screens2.ScreenContentLambda
import com.tortara.app.ui.viewmodel.CreateGroupViewModel

/** Create-group route: [onCreated] gets the new group's id. */
@Composable
fun SettingsListHost(onBack: () -> Unit, onCreated: (Any?) -> Unit) =
    SettingsListHost(onBack, onCreated, hiltViewModel<CreateGroupViewModel>())

/** Group name and member search with selection (body: screens2 ScreenContentLambda kind 1); the top bar creates the group. */
@JvmName("settingsList")
@Composable
fun SettingsListHost(onBack: () -> Unit, onCreated: (Any?) -> Unit, viewModel: CreateGroupViewModel) {
    val groupName = remember { mutableStateOf("") }
    val query = viewModel.searchQuery.collectAsState()
    val selected = viewModel.selectedUserIds.collectAsState()
    val users = viewModel.users.collectAsState()
    val loading = viewModel.isLoading.collectAsState()
    val body = remember(viewModel) { ScreenContentLambda(viewModel, groupName, query, selected, users, loading, 1) }
    Scaffold(
        topBar = { CreateGroupTopBar(onBack, viewModel, { onCreated(it) }, loading, groupName) },
        containerColor = Color.Transparent,
    ) { padding ->
        body.invoke(padding, currentComposer, 0)
    }
}
