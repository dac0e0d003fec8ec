package app.ui.routes

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import app.ui.compose.UiActionLambda
import app.ui.compose.composeIn
import app.ui.nav.ContextLambda
import com.tortara.app.ui.navigation.EulaScreen

/**
 * Content of the Eula destination. Accepting (UiActionLambda kind 1) stores `eula_accepted`, sets
 * [eulaAccepted] and goes to Main if [isLoggedIn] holds, else to Login, popping Eula; declining
 * (ContextLambda kind 0) closes the activity's task.
 */
class EulaRouteContent(
    val prefs: SharedPreferences,
    val navController: NavHostController,
    val isLoggedIn: State<*>,
    val context: Context,
    val eulaAccepted: MutableState<*>,
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?): Any? {
        composeIn(composer as Composer) {
            EulaScreen(
                onAccepted = remember(prefs, navController) { UiActionLambda(prefs, eulaAccepted, navController, isLoggedIn, 1) },
                onDeclined = remember(context) { ContextLambda(context, 0) as () -> Unit },
            )
        }
        return Unit
    }
}
