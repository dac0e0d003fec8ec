package app.ui.callbacks

import androidx.navigation.NavController
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel

/** Answers a group join request: [kind] 0 approves it, any other kind declines it. */
class GroupJoinAction(
    val viewModel: GroupJoinRequestViewModel,
    val join: GroupRepositoryImpl.PendingJoin,
    val kind: Int,
) : () -> Unit {
    override fun invoke() = viewModel.respond(join.gid, join.joinerUserId, kind == 0)
}

/** The group-added dialog's buttons: [kind] 0 (open) opens the added group's chat, any other kind only closes the dialog. */
class GroupAddedAction(val viewModel: GroupJoinRequestViewModel, val kind: Int, val navController: NavController? = null) : () -> Unit {
    override fun invoke() {
        val added = viewModel.groupAdded.value
        if (kind == 0 && added != null) navController?.navigate(NavRoutes.GroupChat(added.gid))
        viewModel.clearGroupAdded()
    }
}
