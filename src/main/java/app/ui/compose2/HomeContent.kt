/*
 * Wraps one of two behaviors behind a two-argument function, chosen by the constructor and
 * recorded in kind. With kind 0 the object is composable content: invoke hands the composer and
 * flags to a lambda that draws the user's handle, a text line and one tappable surface per
 * suggestion. With any other kind it is a handler taking a User and a String: it asks the view
 * model to send a contact request, then launches a sheet coroutine on the stored scope.
 * userOrScope and suggestionsOrSheetState hold different types per kind, so arguments meant for
 * the other kind fail with a ClassCastException.
 */
package app.ui.compose2

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.chats.ContactRequestCallback
import app.ui.compose.DialogAction
import app.ui.compose.LabelContentLambda
import app.ui.home.SheetActionCoroutine
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class HomeContent : (Any?, Any?) -> Any? {
    /**
     * 0 selects the suggestions content and any other value selects the contact-request handler;
     * the constructors only ever set 0 or 1.
     */
    val kind: Int
    /**
     * Holds a User when kind is 0 and a CoroutineScope otherwise; the next field likewise holds
     * either the suggestion list or the SheetState.
     */
    val userOrScope: Any?
    val suggestionsOrSheetState: Any?
    val viewModel: HomeViewModel
    val context: Context
    val sentMessage: String
    val failedMessage: String
    val sheetVisible: MutableState<*>

    /**
     * Built for every instance, but only invoked on the kind 0 path, because it casts userOrScope
     * to User.
     */
    private val suggestionsContent: @Composable () -> Unit = { SuggestionsColumn() }

    constructor(
        user: User,
        suggestions: List<String>,
        viewModel: HomeViewModel,
        context: Context,
        sentMessage: String,
        failedMessage: String,
        sheetVisible: MutableState<*>,
    ) {
        this.kind = 0
        this.userOrScope = user
        this.suggestionsOrSheetState = suggestions
        this.viewModel = viewModel
        this.context = context
        this.sentMessage = sentMessage
        this.failedMessage = failedMessage
        this.sheetVisible = sheetVisible
    }

    constructor(
        viewModel: HomeViewModel,
        scope: CoroutineScope,
        context: Context,
        sentMessage: String,
        failedMessage: String,
        sheetState: SheetState,
        sheetVisible: MutableState<*>,
    ) {
        this.kind = 1
        this.viewModel = viewModel
        this.userOrScope = scope
        this.context = context
        this.sentMessage = sentMessage
        this.failedMessage = failedMessage
        this.suggestionsOrSheetState = sheetState
        this.sheetVisible = sheetVisible
    }

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // A compiled composable lambda is called with the composer and the changed flags.
                (suggestionsContent as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
            }
            else -> {
                // The cast fails unless the caller passes a User as the first argument.
                val user = p1 as User
                // The second argument must be present but is not used.
                p2 as String
                val id = user.id
                // The request is issued before the coroutine is launched, so the sheet action
                // starts only after sendContactRequest returns; the callback receives the context
                // and both message strings.
                viewModel.sendContactRequest(id, ContactRequestCallback(context, sentMessage, 1, failedMessage))
                (userOrScope as CoroutineScope).launch(
                    block = SheetActionCoroutine(
                        suggestionsOrSheetState as SheetState,
                        viewModel,
                        sheetVisible,
                    ),
                )
            }
        }
        // Both branches return Unit, which fills the Any? result the function type requires.
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun SuggestionsColumn() {
        val user = userOrScope as User
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "@${user.username}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.contacts_saved_contacts_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))
            // An empty list draws only the two text lines and the spacers.
            for (suggestion in suggestionsOrSheetState as List<String>) {
                // remember runs at the same call position on each pass, so each cached
                // DialogAction belongs to a loop index. If the list changes from [a, b] to [b],
                // the first slot's suggestion key changes from a to b and a new action is built
                // for it.
                val onClick = remember(viewModel, user, suggestion, context, sentMessage, failedMessage) {
                    DialogAction(viewModel, user, suggestion, context, sentMessage, failedMessage, sheetVisible as MutableState<Any?>)
                }
                Surface(
                    onClick = onClick,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    content = LabelContentLambda(suggestion, 1) as @Composable () -> Unit,
                )
            }
        }
    }
}
