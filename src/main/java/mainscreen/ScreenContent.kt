/*
 * Bundles the main screen's view model, callbacks and shared selected-tab state so a scaffold can
 * render its body from just the padding it supplies. Content forwards all of them unchanged to
 * MainScreenBody.
 */
package mainscreen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import com.tortara.app.ui.viewmodel.MainViewModel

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
        // Children that default to LocalContentColor draw in onSurface unless they set their own
        // color.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
            // selectedTab is passed as the mutable state itself, so tab changes made in the body
            // are seen by whoever created it.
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
