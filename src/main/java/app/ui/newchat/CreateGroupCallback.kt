/*
 * Serves as both a one-argument callback chosen by kind and an OkHttp Callback that resumes a
 * suspended coroutine. Kind 0 toggles a user in the group view model, kind 1 passes a chat id and
 * the user's id to a handler, and other kinds cancel a call. The vm and user fields hold different
 * types for each use.
 */
package app.ui.newchat

import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.CreateGroupViewModel
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CreateGroupCallback(
    val kind: Int,
    val vm: Any,
    val user: Any,
) : (Any?) -> Any?, Callback {

    override fun invoke(
        p1: Any?,
    ): Any? {
        return when (kind) {
            0 -> {
                (vm as CreateGroupViewModel)
                    .toggleUserSelection(
                        (user as User).id
                    )
                Unit
            }

            1 -> {
                val chatId = p1 as String
                (vm as (String, String) -> Unit)
                    .invoke(
                        chatId,
                        (user as User).id
                    )
                Unit
            }

            else -> {
                // Any error from cancel is swallowed, and this branch yields Unit.
                try {
                    (vm as Call).cancel()
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // A failure on a cancelled call is not delivered to the continuation.
        if (!call.isCanceled()) {
            (user as CancellableContinuation<*>)
                .resumeWithException(e)
        }
    }

    /**
     * Every response, whatever its status code, resumes the continuation normally.
     */
    override fun onResponse(
        call: Call,
        result: Response,
    ) {
        (user as CancellableContinuation<Response>)
            .resume(result)
    }
}
