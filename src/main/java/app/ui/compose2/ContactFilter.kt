/*
 * Contact-list pieces of the home screen: the filter enum, a focus helper, a reordering wrapper
 * around SheetAction, the contact action sheet and the add-contact search body. ContactActions
 * keeps three remembered states that its ItemContentLambda body writes, and a LaunchedEffect
 * relays each change to the caller's callbacks. ContactSearchContent keeps no state: the query,
 * results and progress flag come in as parameters, and every edit, search key and add request goes
 * back out through callbacks.
 */
package app.ui.compose2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.ui.screens.ItemContentLambda
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.HomeViewModel

/** Which contacts the home list shows. */
enum class ContactFilter { ALL, ONLINE, BLOCKED }

/** Moves focus to [focusRequester] (for Java callers: there requestFocus takes a value-class argument). */
fun requestFocus(focusRequester: FocusRequester) {
    // Focus only moves once the requester's focusRequester modifier is attached in the
    // composition, so call this from an effect or a callback, not while composing.
    focusRequester.requestFocus()
}

/** [SheetAction] under the parameter order the contact sheet calls it with. */
@Composable
fun sheetAction(icon: ImageVector, label: String, onClick: () -> Unit, tint: Color = MaterialTheme.colorScheme.onSurface) =
    SheetAction(icon, label, tint, onClick)

/**
 * The contact sheet (body: [ItemContentLambda] kind 1). The body writes its outcome into three
 * states; each change is handed on to [onReport], [onBlock] and [onDismiss].
 */
@Composable
fun ColumnScope.ContactActions(
    user: User, viewModel: HomeViewModel, context: Context, updatedMessage: String, removedMessage: String,
    onDismiss: () -> Unit, onReport: () -> Unit, onBlock: () -> Unit
) {
    // Starts true, and the sheet body sets it false to ask for dismissal; all three states live as
    // long as this composable stays in composition.
    val showSheet = remember { mutableStateOf(true) }
    val reportTarget = remember { mutableStateOf<User?>(null) }
    val blockTarget = remember { mutableStateOf<User?>(null) }
    // Runs on first composition and again whenever any of the three states changes; on the first
    // run all checks fail (true, null, null), so no callback fires.
    LaunchedEffect(showSheet.value, reportTarget.value, blockTarget.value) {
        if (reportTarget.value != null) onReport()
        if (blockTarget.value != null) onBlock()
        if (!showSheet.value) onDismiss()
    }
    // Keyed on the inputs and not on the states, so a new body is built only when the user, view
    // model, context or messages change, and every body writes into the same three states.
    val content = remember(user, viewModel, context, updatedMessage, removedMessage) {
        ItemContentLambda(user, viewModel, context, updatedMessage, removedMessage, showSheet, reportTarget, blockTarget)
    }
    content(this)
}

/** Body of the add-contact sheet: the search field, a progress bar while [visible], and the results. */
@Composable
fun ContactSearchContent(
    onSearch: (String) -> Unit, visible: Boolean, searchResults: List<User>, requester: FocusRequester,
    onSearchAction: () -> Unit, searchQuery: String, onSearchQueryChange: (String) -> Unit,
    onAddContact: (User, (Boolean) -> Unit) -> Unit, isContactCheck: suspend (User) -> Boolean
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.add_contact_title), style = MaterialTheme.typography.titleLarge)
        // The keyboard shows a Search key that runs onSearchAction; each edit goes to
        // onSearchQueryChange, and the field shows whatever searchQuery the caller passes back.
        OutlinedTextField(value = searchQuery, onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth().focusRequester(requester), singleLine = true,
            placeholder = { Text(stringResource(R.string.search_users)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearchAction() }))
        if (visible) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by user id, so rows keep their state across result updates; LazyColumn needs
            // unique keys, so two results with one id cannot be shown. Each row's add callback
            // forwards its own result handler to onAddContact.
            items(searchResults, key = { it.id }) { user ->
                SearchResultItem(user, searchQuery, { onResult -> onAddContact(user, onResult) }, isContactCheck)
            }
        }
    }
}
