/*
 * Lays out the new-chat screen as a search field above a results area, inside a column padded by
 * the caller's insets. The field edits the shared query state, and the same state object goes to
 * the list builder, so typing changes which sections NewChatListContent produces. The results area
 * shows a centered spinner only while loading with no users yet. Otherwise it builds a LazyColumn
 * and hands its rows to NewChatListContent, passing the constructor values through by position.
 */
package app.ui.newchat

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.compose.ComposeContentLambda
import app.ui.compose.StateSetters
import app.ui.theme.AccentColors
import app.ui.theme.AppColors
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.ui.viewmodel.NewChatViewModel

/**
 * Holds every value the screen needs and is invoked as a composable with the padding supplied by
 * its host.
 */
class NewChatScreenContent(
    private val query: MutableState<String>,
    private val viewModel: NewChatViewModel,
    private val filterState: State<*>,
    private val context: Context,
    private val title: String,
    private val subtitle: String,
    private val hint: String,
    private val inviteLink: String,
    private val onSelect: () -> Unit,
    private val showPreview: Boolean,
    private val invitePreview: GroupRepositoryImpl.GroupInvitePreview?,
    private val users: List<*>,
    private val selectedState: State<*>,
    private val loadingState: State<Boolean>,
    private val usersState: State<List<*>>,
    private val showDialog: MutableState<Boolean>,
    private val inviteState: MutableState<String>,
    private val nameState: MutableState<String>
) {
    /**
     * Covers the casts of query and of the helper objects to the function types the text field
     * expects.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The box fills the width with 16dp outer padding, and the row inside adds its own
            // 16dp horizontal and 14dp vertical padding.
            Box(modifier = AccentColors.containerBackground(16, Modifier.fillMaxWidth().padding(16.dp)), contentAlignment = Alignment.TopStart) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) lets the field take all the row width left after the 20dp icon
                    // and the 12dp spacer, and singleLine keeps the text on one line.
                    // onValueChange is a StateSetters instance cast to (String) -> Unit.
                    // decorationBox is a ComposeContentLambda over query, and it receives the
                    // inner text field to place.
                    BasicTextField(value = query.value, onValueChange = StateSetters(query as MutableState<Any?>, 26) as (String) -> Unit, modifier = Modifier.weight(1f), textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp), singleLine = true, cursorBrush = SolidColor(AppColors.accent), decorationBox = ComposeContentLambda(query, 7) as @Composable (@Composable () -> Unit) -> Unit)
                }
            }
            // fillMaxSize gives the results area all the height left below the search box.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Only show the spinner while nothing has been loaded yet.
                if (loadingState.value && usersState.value.isEmpty()) {
                    // The spinner shows only when loading is true and usersState is empty. With
                    // loading true and 3 users already present, the list is shown instead. The
                    // emptiness check reads usersState, while the rows below are built from the
                    // users parameter.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.accent)
                } else {
                    // Rows are spaced 8dp apart and padded 16dp horizontally and 8dp vertically
                    // inside the scrolling area.
                    LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Arguments are positional. title, subtitle, hint and inviteLink fill the
                        // list's searchText, sessionKey, sessionId and sessionName, and showDialog
                        // becomes its showHint flag.
                        NewChatListContent(showPreview, users, query, viewModel, showDialog, inviteState, filterState, context, title, subtitle, hint, inviteLink, onSelect, invitePreview, selectedState, nameState).invoke(this)
                    }
                }
            }
        }
    }
}
