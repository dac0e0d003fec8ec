package mainscreen

import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.User

/**
 * The main screen's call callback as each tab takes it, chosen by [kind]: 0 the contacts home
 * (User, video), 1 the calls tab (Call, video), 2 the video chats tab (userId, video). Each starts
 * an outgoing call through [callAction].
 */
class CallActionHandler(
    val callAction: (String, String, Boolean, Boolean) -> Unit,
    val kind: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(target: Any?, video: Any?) = when (kind) {
        0 -> userCallActionHandlerLambda(callAction)((target as User).id, video as Boolean)
        1 -> rememberCallActionHandlerLambda(callAction)(target as Call, video as Boolean)
        else -> userCallActionHandlerLambda(callAction)(target as String, video as Boolean)
    }
}

// Llamada individual con el primer participante de la llamada, o "" si no hay ninguno.
fun rememberCallActionHandlerLambda(
    callAction: (String, String, Boolean, Boolean) -> Unit
): (Call, Boolean) -> Unit = { call: Call, video: Boolean ->
    callAction("", call.participantIds.firstOrNull() ?: "", video, false)
}

// Llamada individual al usuario indicado.
fun userCallActionHandlerLambda(
    callAction: (String, String, Boolean, Boolean) -> Unit
): (String, Boolean) -> Unit = { userId: String, video: Boolean ->
    callAction("", userId, video, false)
}
