/*
 * Builds the rows of the new-chat list inside a LazyListScope, choosing sections from the search
 * text, a hint flag and a preview flag. When the query is blank it adds a header row, optional
 * invite-code rows, an action menu and an empty-preview row. After that it adds either a single
 * group-invite preview row or one row per user, never both. The MutableState objects from the
 * caller go straight to the row helpers, so those helpers read, and can write, the same state the
 * caller holds.
 */
package app.ui.newchat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import app.ui.callbacks.InviteCodeContent
import app.ui.compose.LazyItemTypeFunction
import app.ui.compose.UiLambda
import app.ui.compose2.BackIcon
import app.ui.invite.GroupInviteContent
import app.ui.menu.ActionMenuLambda
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * Implements a function type so the caller can invoke it directly on a LazyColumn's scope. It
 * keeps no state of its own beyond the constructor values.
 */
class NewChatListContent(
    private val showPreview: Boolean,
    private val users: List<*>,
    private val queryState: MutableState<String>,
    private val viewModel: NewChatViewModel,
    private val showHint: MutableState<Boolean>,
    private val inviteCodeState: MutableState<String>,
    private val filterState: State<*>,
    private val context: Context,
    private val searchText: String,
    private val sessionKey: String,
    private val sessionId: String,
    private val sessionName: String,
    private val onSelect: () -> Unit,
    private val invitePreview: GroupRepositoryImpl.GroupInvitePreview?,
    private val selectedState: State<*>,
    private val nameState: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // isBlank treats whitespace-only text as empty, so a query of "  " still shows the header
        // section.
        if (queryState.value.isBlank()) {
            val showHint = showHint
            lazyListScope.item { UiLambda(8, viewModel, showHint).invoke(this, currentComposer, 0) }
            if (showHint.value) {
                val filterState = filterState
                val inviteCodeState = inviteCodeState
                lazyListScope.item { InviteCodeContent(viewModel, inviteCodeState, filterState, context, searchText, sessionKey, 2).invoke() }
                // Group invite codes get an extra entry for joining the group.
                if (inviteCodeState.value.trim().startsWith("grpinv", false)) {
                    // The check trims first and is case-sensitive, so " grpinvABC" gets the join
                    // row and "GRPINVABC" does not.
                    val context = context
                    val sessionId2 = sessionId
                    val sessionName = sessionName
                    val viewModel = viewModel
                    lazyListScope.item { GroupInviteContent(viewModel, context, sessionId2, sessionName, inviteCodeState).invoke() }
                }
            }
            val onSelect = onSelect
            // The action menu and empty-preview rows are added for every blank query, whether or
            // not the hint is shown.
            lazyListScope.item { ActionMenuLambda(onSelect, 5).invoke() }
            lazyListScope.item { ChatPreviewEmpty() }
        }
        // showPreview and its negation below pick exactly one of the two trailing sections, which
        // follow any blank-query rows.
        if (showPreview) {
            val context2 = context
            val sessionName2 = sessionName
            val invitePreview = invitePreview
            val viewModel2 = viewModel
            lazyListScope.item { GroupInviteContent(invitePreview, viewModel2, context2, sessionId, sessionName2, 4).invoke() }
        }
        if (!showPreview) {
            val nameState = nameState
            val selectedState = selectedState
            val sessionKey = sessionKey
            val searchText = searchText
            val context3 = context
            val viewModel3 = viewModel
            val users = users
            // Adds one row per entry in users. With key null, Compose identifies rows by position,
            // so remembered row state follows the index rather than the entry if the list changes
            // order. Each row receives the whole list and its own index.
            lazyListScope.items(
                count = users.size,
                key = null,
                contentType = LazyItemTypeFunction(users, 8)
            ) { index ->
                BackIcon(users, viewModel3, context3, searchText, sessionKey, selectedState, nameState).invoke(index)
            }
        }
    }
}
