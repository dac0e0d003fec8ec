package app.ui.home

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.ui.compose.composeIn
import app.ui.compose2.UserListItem
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.HomeViewModel

/**
 * Row [index] of the contacts home list (AppContentBuilder kind 2), invoked as
 * (LazyItemScope, index, Composer, changed): the contact's UserListItem. A tap hands the user to
 * [onItemAction]; the call button puts it in [callState], a long press in [sheetState] (guess:
 * the same roles as HomeScreen's own rows).
 */
class HomeListItemContent(
    val items: List<*>,
    val viewModel: HomeViewModel,
    val context: Context,
    val query: String,
    val onItemAction: (Any?) -> Any?,
    val callState: MutableState<*>,
    val sheetState: MutableState<*>,
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
        val user = items[index as Int] as User
        composeIn(composer as Composer) {
            UserListItem(
                user = user,
                onClick = { onItemAction(user) },
                onCall = { (callState as MutableState<Any?>).value = user },
                onLongClick = { (sheetState as MutableState<Any?>).value = user },
            )
        }
        return Unit
    }
}
