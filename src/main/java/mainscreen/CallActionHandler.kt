package mainscreen

import com.tortara.app.domain.model.Call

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
