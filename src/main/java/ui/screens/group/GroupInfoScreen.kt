package ui.screens.group

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.res.stringResource
import app.ui.compose.MultiAction
import com.tortara.app.R
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import app.ui.compose.ActionLambda
import app.ui.compose.ScreenComposableLambda
import app.ui.compose.ScreenLambda
import app.ui.screens.ScreenContent2
import app.ui.screens.ScreenContent3
import com.tortara.app.ui.viewmodel.GroupInfoViewModel

/**
 * Group info / settings screen: top bar ScreenContent3 kind 5, body ScreenContent2 kind 1. onLeft
 * runs after the user left or closed the group (the nav host pops the group chat with it).
 * A picked avatar is scaled and stored through ActionLambda kind 6. The rename and add-member
 * dialogs are put together from their compiled pieces (MultiAction 6,
 * ScreenComposableLambda 5/6, ScreenLambda 2).
 */
@Composable
fun GroupInfoScreen(groupId: String, onBack: () -> Unit, onLeft: () -> Unit, viewModel: GroupInfoViewModel) {
    val context = LocalContext.current
    LaunchedEffect(groupId) { viewModel.load(groupId) }
    val group = viewModel.group.collectAsState()
    val isAdmin = viewModel.isAdmin.collectAsState()
    val members = viewModel.members.collectAsState()
    val inviteHandle = viewModel.inviteHandle.collectAsState()
    val showEditDialog = remember { mutableStateOf(false) }
    val showAddMemberDialog = remember { mutableStateOf(false) }
    val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        ActionLambda(6, context, viewModel).invoke(uri)
    }
    Scaffold(
        topBar = { ScreenContent3(5, onBack)() },
        containerColor = Color.Transparent
    ) { padding ->
        ScreenContent2(
            viewModel,
            onLeft,
            context,
            avatarLauncher,
            group,
            isAdmin,
            members,
            showEditDialog,
            inviteHandle,
            showAddMemberDialog
        ).invoke(padding, currentComposer, 0)
    }
    // Rename: the field starts from the current name each time the dialog opens; confirming
    // renames and closes (MultiAction kind 6), the cancel button only closes.
    if (showEditDialog.value) {
        val newName = remember { mutableStateOf(group.value?.name.orEmpty()) }
        AlertDialog(
            onDismissRequest = { showEditDialog.value = false },
            confirmButton = { TextButton(onClick = remember { MultiAction(viewModel, newName, showEditDialog, 6) as () -> Unit }) { Text(stringResource(R.string.action_save)) } },
            dismissButton = { ScreenComposableLambda(showEditDialog, 5).invoke(currentComposer, 0) },
            text = { ScreenComposableLambda(newName, 6).invoke(currentComposer, 0) }
        )
    }
    // Add member: one row per contact; picking one invites it and closes the dialog.
    if (showAddMemberDialog.value) {
        val contacts = viewModel.contacts.collectAsState()
        AlertDialog(
            onDismissRequest = { showAddMemberDialog.value = false },
            confirmButton = {},
            dismissButton = { ScreenComposableLambda(showAddMemberDialog, 5).invoke(currentComposer, 0) },
            text = { Column { ScreenLambda(contacts, viewModel, showAddMemberDialog, 2).invoke(this) } }
        )
    }
}
