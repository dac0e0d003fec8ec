@file:JvmName("ProfileHeader")

package app.ui.screens2

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.menu.ScreenLambda
import com.tortara.app.ui.viewmodel.AuthViewModel

/**
 * Profile tab of the main screen: the signed-in user, quant address, settings and sign-out (body:
 * [ScreenLambda] tag 2). [onTopBarAction] is the top bar button, [onLogout] runs after
 * [AuthViewModel.logout]. A null [viewModel] takes the screen's own one.
 */
@Composable
fun profileHeader(modifier: Modifier, onTopBarAction: () -> Unit, onSettings: () -> Unit, onLogout: () -> Unit, viewModel: AuthViewModel?) {
    val model: AuthViewModel = viewModel ?: hiltViewModel()
    val user = model.currentUser.collectAsState()
    val body = rememberComposableLambda(1804585750, true, ScreenLambda(onSettings, onTopBarAction, model, onLogout, user))
    Scaffold(
        modifier = modifier,
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        body.invoke(padding, currentComposer, 0)
    }
}

/** The user's name as the profile shows it. */
@Composable
fun ProfileName(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
}
