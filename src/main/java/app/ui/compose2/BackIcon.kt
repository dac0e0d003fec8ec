package app.ui.compose2

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.ui.newchat.UserSelectItem
import app.ui.screens.MultiActionLambda
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * User row [index] of the new-chat list: a tap sends a contact request, toasting [sentMessage] or
 * [failedMessage], and clears [selectedState]; a user in [pendingState] (ids with a request out)
 * is dimmed.
 */
class BackIcon(
    private val users: List<*>,
    private val viewModel: NewChatViewModel,
    private val context: Context,
    private val sentMessage: String,
    private val failedMessage: String,
    private val pendingState: State<*>,
    private val selectedState: MutableState<*>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val user = users[index] as User
        val onClick = remember(user) {
            MultiActionLambda(viewModel, user, context, sentMessage, failedMessage, selectedState, 4)
        }
        UserSelectItem(user, { onClick() }, (pendingState.value as Set<*>).contains(user.id))
    }
}
