/*
 * Wraps a context and a mode into a one-argument function object that shows a toast for whatever
 * value it is called with.
 */
package app.ui.screens2

import android.content.Context
import android.widget.Toast
import com.tortara.app.R

// Mode 0 shows the given message; any other mode shows an on/off toast for a Boolean.
class ToastShower(
    val context: Context,
    val mode: Int,
) : (Any?) -> Unit {
    /**
     * The argument is cast according to mode, so a wrong type, or null, fails the cast and throws.
     */
    override fun invoke(toptrue: Any?) {
        when (mode) {
            0 -> {
                Toast.makeText(
                    context,
                    toptrue as String,
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                Toast.makeText(
                    context,
                    if (toptrue as Boolean) context.getString(R.string.toast_on)
                    else context.getString(R.string.toast_off),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
