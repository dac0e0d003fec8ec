@file:JvmName("SearchScreenHost")

package app.ui.newchat

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tortara.app.R
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.NewChatViewModel

/** User-list route: a tapped user's chat is opened (created if needed) with [onOpenChat](chatId, userId). */
@Composable
fun SearchScreenHost(onBack: () -> Unit, onOpenChat: (Any?, Any?) -> Unit) =
    SearchScreenHost(onBack, onOpenChat, hiltViewModel<NewChatViewModel>())

/** All users, or the search results for a non-blank query, one row each. */
@JvmName("searchScreen")
@Composable
fun SearchScreenHost(onBack: () -> Unit, onOpenChat: (Any?, Any?) -> Unit, viewModel: NewChatViewModel) {
    val users by viewModel.users.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    var query by remember { mutableStateOf("") }
    LaunchedEffect(query) { if (query.isNotBlank()) viewModel.search(query) }
    Scaffold(topBar = { topBarTransparent(null, onBack) }, containerColor = Color.Transparent) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = query, onValueChange = { query = it }, singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                placeholder = { Text(stringResource(R.string.new_chat_search_hint)) },
            )
            LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(if (query.isBlank()) users else searchResults, key = { it.id }) { user ->
                    SearchScreenHost(user) { viewModel.createChat(user.id) { chatId -> onOpenChat(chatId, user.id) } }
                }
            }
        }
    }
}

/** One user row of the list; a tap runs [onClick]. */
@JvmName("content")
@Composable
fun SearchScreenHost(user: User, onClick: () -> Unit) = UserSelectItem(user, onClick, false)
