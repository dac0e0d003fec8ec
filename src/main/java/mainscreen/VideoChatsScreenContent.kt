package mainscreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.compose.BrandHeader
import app.ui.screens2.ScreenContentLambda as VideoChatsList
import com.tortara.app.ui.viewmodel.VideoChatsViewModel

/**
 * The star-projected states are never read here; they are only forwarded to VideoChatsList.
 */
class VideoChatsScreenContent(
    private val onBack: () -> Unit,
    private val viewModel: VideoChatsViewModel,
    private val isRefreshing: State<Boolean>,
    private val historyState: State<*>,
    private val contactsState: State<*>,
    private val selectedFilter: MutableState<*>,
    private val onlineUsersState: State<*>,
    private val errorState: State<*>,
    private val onStartCall: (String, Boolean) -> Unit
) {
    // Cabecera, título y lista con pull-to-refresh.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(padding: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            BrandHeader(onBack)
            Text(
                text = stringResource(2131755758),
                modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 8.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            // weight(1f) gives the list all the height left after the header and title. It needs
            // ColumnScope, so this box must stay a direct child of the Column. The indicator
            // follows isRefreshing, not the refresh() call itself.
            PullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxWidth().weight(1f)
            ) {
                // The list is the kind 3 body of screens2's ScreenContentLambda, drawn in this box.
                VideoChatsList(
                    historyState,
                    contactsState,
                    selectedFilter,
                    onlineUsersState,
                    errorState,
                    onStartCall
                )(this, currentComposer, 0)
            }
        }
    }
}
