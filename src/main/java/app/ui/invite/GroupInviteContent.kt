/*
 * Draws one join row for a group invite, taking the invite by kind either from a preview given up
 * front or from a lookup of the trimmed code in codeState. The tap action is built once per
 * invite.
 */
package app.ui.invite

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.callbacks.ViewModelActionLambda
import app.ui.newchat.GroupInviteResultItem
import app.ui.screens.MultiActionLambda
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * Join row of a group invite in the new-chat list. Kind 4 shows [preview], the invite the search
 * text resolved to; kind 3 resolves the typed code in [codeState]. Joining toasts [sentMessage] or
 * [failedMessage].
 */
class GroupInviteContent private constructor(
    private val kind: Int,
    private val preview: GroupRepositoryImpl.GroupInvitePreview?,
    private val viewModel: NewChatViewModel,
    private val context: Context,
    private val sentMessage: String,
    private val failedMessage: String,
    private val codeState: MutableState<String>?,
) {
    /**
     * Preview-based form: no code state, and kind as given.
     */
    constructor(
        preview: GroupRepositoryImpl.GroupInvitePreview?, viewModel: NewChatViewModel, context: Context,
        sentMessage: String, failedMessage: String, kind: Int,
    ) : this(kind, preview, viewModel, context, sentMessage, failedMessage, null)

    /**
     * Code-based form: kind fixed at 3 and no preview.
     */
    constructor(
        viewModel: NewChatViewModel, context: Context, sentMessage: String, failedMessage: String,
        codeState: MutableState<String>,
    ) : this(3, null, viewModel, context, sentMessage, failedMessage, codeState)

    @Composable
    operator fun invoke() {
        val code = codeState?.value?.trim()
        // The lookup is remembered per trimmed code, so "abc" and "abc " share one result and only
        // a real change of code calls groupInvitePreview again.
        val invite = if (kind == 4) preview else remember(code) { code?.let { viewModel.groupInvitePreview(it) } }
        // Draws nothing while there is no invite.
        if (invite == null) return
        val onJoin = remember(invite) {
            // Only the code-based action gets codeState.
            if (kind == 4) ViewModelActionLambda(viewModel, invite, context, sentMessage, failedMessage, 5)
            else MultiActionLambda(viewModel, invite, context, sentMessage, failedMessage, codeState, 3)
        }
        GroupInviteResultItem(invite.name) { onJoin() }
    }
}
