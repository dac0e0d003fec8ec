package app.ui.nav

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.dispatch.NavBuilderLambda
import com.tortara.app.ui.navigation.NavRoutes

/**
 * Opens the chat (chatId, userId) it is invoked with; [kind] picks the caller: 0 the main screen,
 * 1 the user list, 2 the new-chat screen, which leaves the back stack through NavBuilderLambda(26)
 * (NewChat popped inclusive). A group's chat id ("grp:" + gid) opens its GroupChat.
 */
class NavParamActionLambda(
    val navController: NavHostController,
    val kind: Int,
) : (Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(chatId: Any?, userId: Any?) {
        if ((chatId as String).startsWith("grp:")) return navController.navigate(NavRoutes.GroupChat(chatId.removePrefix("grp:")))
        val chat = NavRoutes.Chat(chatId as String, userId as String)
        if (kind == 2) navController.navigate(chat, NavBuilderLambda(26) as NavOptionsBuilder.() -> Unit) else navController.navigate(chat)
    }
}
