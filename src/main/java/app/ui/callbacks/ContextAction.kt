package app.ui.callbacks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies [text] to the clipboard (the group invite code row); [kind] names the call site. */
class ContextAction(private val kind: Int, private val context: Context, private val text: String) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
