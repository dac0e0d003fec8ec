package app.ui.callbacks

import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.ui.viewmodel.GroupJoinRequestViewModel

/** Answers a group join request: [kind] 0 approves it, any other kind declines it. */
class GroupJoinAction(
    val viewModel: GroupJoinRequestViewModel,
    val join: GroupRepositoryImpl.PendingJoin,
    val kind: Int,
) : () -> Unit {
    override fun invoke() = viewModel.respond(join.gid, join.joinerUserId, kind == 0)
}

/** Closes the group-added dialog; [kind] 0 is its open button, any other kind its dismiss. */
class GroupAddedAction(val viewModel: GroupJoinRequestViewModel, val kind: Int) : () -> Unit {
    override fun invoke() = viewModel.clearGroupAdded()
}
