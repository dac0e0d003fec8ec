package mainscreen

import I3.BrandHeader
import T3.VideoChatsList
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tortara.app.ui.viewmodel.MainViewModel
import com.tortara.app.ui.viewmodel.VideoChatsViewModel

/**
 * Holds the callbacks and tab state, and passes them unchanged, in the same order, to
 * MainScreenBody.
 */
class MainScreenContent(
    private val viewModel: MainViewModel,
    private val onNavigate: (String, String) -> Unit,
    private val onBack: () -> Unit,
    private val onCall: (String, String, Boolean, Boolean) -> Unit,
    private val onProfileClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val onSearchClick: () -> Unit,
    private val onNewChatClick: () -> Unit,
    private val selectedTab: MutableIntState
) {
    // Contenido del Scaffold con el color de texto del tema.
    @Composable
    fun Content(padding: PaddingValues) {
        // Sets onSurface as the default content color for the whole body, so text and icons
        // without an explicit color follow the theme.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
            MainScreenBody(
                padding,
                viewModel,
                onNavigate,
                onBack,
                onCall,
                onProfileClick,
                onSettingsClick,
                onSearchClick,
                onNewChatClick,
                selectedTab
            )
        }
    }
}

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
                VideoChatsList(
                    historyState,
                    contactsState,
                    selectedFilter,
                    onlineUsersState,
                    errorState,
                    onStartCall
                )
            }
        }
    }
}
