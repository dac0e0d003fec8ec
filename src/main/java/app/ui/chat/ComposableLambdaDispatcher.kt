/*
 * Maps a fixed integer index to one behaviour, so a single two-argument function type can stand in
 * for many small lambdas. Indexes 17 and 18 are fold steps over coroutine context elements: 17
 * builds a description string and 18 combines contexts. Every other index is treated as composable
 * content. For those, invoke casts the stored content lambda to its (Composer, Int) form and calls
 * it, and Content then picks an icon or text label by the same index. The index is set at
 * construction, so each instance always does the same thing.
 */
package app.ui.chat

import com.tortara.app.R
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.dp
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Holds no state apart from index, so two instances with the same index behave identically; the
 * Any return type lets the fold cases return a String or a CoroutineContext while the composable
 * cases return Unit.
 */
class ComposableLambdaDispatcher(@JvmField val index: Int) : (Any?, Any?) -> Any {
    // Composable body for this index; the Compose compiler lowers it to a (Composer, Int) function.
    private val content: @Composable () -> Unit = { Content() }

    /**
     * Casts both arguments to the types the index expects, so a mismatched argument throws
     * ClassCastException; in the fold cases p0 is the running accumulator and p1 the next element.
     */
    override operator fun invoke(p0: Any?, p1: Any?): Any {
        return when (index) {
            // Joins context elements into a comma-separated description.
            17 -> {
                // Example: folding elements A then B gives "A" and then "A, B"; the isEmpty check
                // keeps a leading separator off the first entry.
                val acc = p0 as String
                val element = p1 as CoroutineContext.Element
                if (acc.isEmpty()) element.toString() else "$acc, $element"
            }
            // Adds an element to a context, keeping the continuation interceptor outermost.
            18 -> {
                val acc = p0 as CoroutineContext
                val element = p1 as CoroutineContext.Element
                val key = element.key
                // Removing the element's key first makes a new element replace any existing one
                // with the same key instead of appearing twice.
                val minusKey = acc.minusKey(key)
                when {
                    // When nothing else is left, the element alone is the result.
                    minusKey === EmptyCoroutineContext -> element
                    else -> {
                        // The interceptor is taken out and added last, so each later combine keeps it
                        // outermost.
                        val interceptor = minusKey[ContinuationInterceptor]
                        if (interceptor != null) {
                            val left = minusKey.minusKey(ContinuationInterceptor)
                            // If the interceptor was the only other element, the new element is
                            // simply placed before it.
                            if (left === EmptyCoroutineContext)
                                element + interceptor
                            else
                                left + element + interceptor
                        } else
                            minusKey + element
                    }
                }
            }
            else -> {
                // Any index other than 17 or 18 reaches here, so p0 must be the Composer and p1
                // the Int that the Compose runtime passes; Content then picks what to draw from
                // the same index.
                @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
                (content as (Composer, Int) -> Unit)(p0 as Composer, p1 as Int)
                // The composable call returns nothing, so Unit is returned to satisfy the Any
                // result type.
                Unit
            }
        }
    }

    /**
     * Draws one icon or text label per index. Icons with a null contentDescription are skipped by
     * accessibility services, while those given a string resource are announced. Indexes 17 and 18
     * never arrive here because invoke handles them first.
     */
    @Composable
    private fun Content() {
        when (index) {
            0 -> {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.ContentCopy,
                    contentDescription = null,
                )
            }
            1 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_copy))
            2 -> androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Edit,
                    contentDescription = null
                )
            // Color.Unspecified leaves the text colour to the surrounding content colour, the same
            // as omitting the argument.
            3 -> androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.action_edit),
                    color = androidx.compose.ui.graphics.Color.Unspecified
                )
            // Indexes 4 and 5 both use the theme's error colour, so the delete icon and its label
            // share one tint, as does the flag icon at 6.
            4 -> androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Delete,
                    contentDescription = null,
                    tint = androidx.compose.material3.MaterialTheme.colorScheme.error
                )
            5 -> androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.action_delete),
                    color = androidx.compose.material3.MaterialTheme.colorScheme.error
                )
            6 -> androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Flag,
                    contentDescription = null,
                    tint = androidx.compose.material3.MaterialTheme.colorScheme.error
                )
            7 -> androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.Close,
                contentDescription = null
            )
            8 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_cancel))
            9 -> androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.AttachFile,
                    contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_attach),
                    tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
                )
            10 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_remove))
            11 -> androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.action_clear)
                )
            12 -> androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(R.string.delete)
                )
            13 -> androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.download_blocked_no_context)
        )
            14 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Lock,
            contentDescription = null
        )
            15 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_got_it))
            16 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Info,
            contentDescription = null
        )
            19 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Edit,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_edit),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onPrimary
        )
            // Shrinks the icon to 18 dp from the Material default of 24 dp.
            20 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Clear,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_clear),
            modifier = androidx.compose.ui.Modifier.size(18.dp),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
            21 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_save))
            22 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_back)
        )
            23 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.ContentCopy,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_copy_to_clipboard)
        )
            24 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_continue))
            25 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.cancel))
            // Index 26 draws nothing and takes up no space.
            26 -> {
            }
            27 -> androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.action_stop))
            // Index 28 and the else branch draw the same 18 dp close icon and differ only in tint:
            // this one follows the theme, while the else branch uses a fixed colour that does not
            // change between light and dark themes.
            28 -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Close,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_remove),
            modifier = androidx.compose.ui.Modifier.size(18.dp),
            tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
        else -> androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Close,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.cd_remove),
            modifier = androidx.compose.ui.Modifier.size(18.dp),
            tint = androidx.compose.ui.graphics.Color(0xFF8696A0)
        )
        }
    }
}
