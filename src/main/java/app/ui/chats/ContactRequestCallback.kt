package app.ui.chats

import android.content.Context
import android.widget.Toast

/**
 * Result callback of a contact, join or report request: toasts [message] on success and
 * [errorMessage] on failure. [kind] tells the call sites apart; every kind shows the same toast.
 */
class ContactRequestCallback(
    private val context: Context,
    private val message: String,
    private val kind: Int,
    private val errorMessage: String,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        Toast.makeText(context, if (ok) message else errorMessage, Toast.LENGTH_SHORT).show()
    }
}
