/*
 * Reads each text from the context every time it is asked for and caches nothing.
 */
package app.media

import android.content.Context
import com.tortara.app.R

/** StringProvider over the application's resources. */
class StringResources(private val context: Context) : StringProvider {
    override val sendFailed: String
        get() = context.getString(R.string.msg_send_failed)

    override val mediaSavedToDevice: String
        get() = context.getString(R.string.media_saved_to_device)

    override fun getString(resId: Int): String = context.getString(resId)

    /**
     * The spread hands the arguments on to getString's format placeholders.
     */
    override fun format(resId: Int, vararg args: Any): String = context.getString(resId, *args)
}
