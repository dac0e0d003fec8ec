package app.ui.routes

import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import app.serialization.ActionThunk
import app.ui.chat.ChatScreen
import app.ui.common.StaticActionLambda
import app.ui.compose.UiLambda
import app.ui.compose.composeIn
import app.ui.nav.NavigateLambda
import app.ui.screens.RegisterContent
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel

/**
 * Destination content that needs one more object than the nav controller, chosen by [kind]:
 * 0 Register ([dependency] is the BiometricAuthManager: after registering, ActionThunk kind 10 goes
 * to BiometricSetup when biometrics are available, else to Main); 1 GroupChat ([dependency] is the
 * ConferenceGateViewModel: the call button starts the group's conference (UiLambda kind 2), the
 * group-info button opens GroupSettings (ActionThunk kind 8)).
 */
class DependentRouteContent(
    val navController: NavHostController,
    val dependency: Any,
    val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?): Any? {
        val nav = navController
        when (kind) {
            0 -> composeIn(composer as Composer) {
                RegisterContent(
                    onNavigateToLogin = remember(nav) { NavigateLambda(nav, 23) as () -> Unit },
                    onRegisterSuccess = remember(nav) { ActionThunk(10, dependency as BiometricAuthManager, nav) as () -> Unit },
                )
            }
            else -> {
                val route = (entry as NavBackStackEntry).toRoute<NavRoutes.GroupChat>()
                composeIn(composer as Composer) {
                    // Group chats are the chat screen on the group's chat id ("grp:" + gid).
                    ChatScreen(
                        "grp:" + route.gid, "",
                        remember(nav) { NavigateLambda(nav, 14) as () -> Unit },
                        remember(route) { UiLambda(2, dependency as ConferenceGateViewModel, route) },
                        remember { StaticActionLambda(7) },
                        remember(nav, route) { ActionThunk(8, nav, route) as () -> Unit },
                    )
                }
            }
        }
        return Unit
    }
}
