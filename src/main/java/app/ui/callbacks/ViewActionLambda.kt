/*
 * Runs one UI side effect on the given text when invoked. Actions 0 to 2 show it in a long toast,
 * 3 copies it to the clipboard as plain text, and any other value opens a share chooser for it.
 */
package app.ui.callbacks

import android.content.Context
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.PersistableBundle
import android.widget.Toast

class ViewActionLambda(
    val action: Int,
    val context: Context,
    val text: String
) : () -> Unit {
    override operator fun invoke() {
        when (action) {
            0 -> Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            1 -> Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            2 -> Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            3 -> {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("group invite", text)
                // The sensitive flag goes into the clip description extras only on API 33 and
                // later, and the copy itself happens on every version.
                if (Build.VERSION.SDK_INT >= 33) {
                    clip.description.extras = PersistableBundle().apply {
                        putBoolean("android.content.extra.IS_SENSITIVE", true)
                    }
                }
                clipboard.setPrimaryClip(clip)
            }
            else -> {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                context.startActivity(Intent.createChooser(shareIntent, "Share quant address"))
            }
        }
    }
}
