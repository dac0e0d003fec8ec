package app.ui.group

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import ui.screens.group.GroupInfoScreen

/** Nav-host entry of the group settings route; the view model is scoped to the route's entry. */
@Composable
fun GroupSettingsScreen(groupId: String, onBack: () -> Unit, onLeft: () -> Unit) {
    GroupInfoScreen(groupId, onBack, onLeft, hiltViewModel<GroupInfoViewModel>())
}
