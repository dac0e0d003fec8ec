/*
 * Packs many small callbacks into one two-argument function object, with kind choosing the body.
 * Kinds 0 to 8 take the first argument as a Composer and emit a fixed piece of the new-chat UI
 * through composeIn. Kinds 9 and up act as fold steps over CoroutineContext elements, taking an
 * accumulator and one element. Kind 13 counts elements, 14 tallies thread-context elements, 15
 * finds the first one, and the last branch updates each one on the current thread and records the
 * replaced state in a ThreadState sized before the fold begins.
 */
package app.ui.newchat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import com.tortara.app.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import app.ui.compose.composeIn
import androidx.compose.runtime.Composer

class ComposeLambdas(
    val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(
        either: Any?,
        c: Any?,
    ): Any? {
        // An argument of the wrong type throws ClassCastException; kinds 0 to 8 ignore the second
        // argument.
        return when (kind) {

            // Tiêu đề in đậm
            0 -> composeIn(either as Composer) {
                Text(
                    text = stringResource(R.string.create_group),
                    fontWeight = FontWeight.Bold
                )
            }

            // Văn bản thường
            1 -> composeIn(either as Composer) {
                Text(text = stringResource(R.string.group_name))
            }

            // Icon quay lại cỡ 20dp
            2 -> composeIn(either as Composer) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    stringResource(R.string.cancel),
                    Modifier.size(20.dp)
                )
            }

            // Icon nhóm đặt giữa Box
            3 -> composeIn(either as Composer) {
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Group,
                        null,
                        tint = AppColors.tint
                    )
                }
            }

            // Tiêu đề in đậm
            4 -> composeIn(either as Composer) {
                Text(
                    text = stringResource(
                        R.string.select_members
                    ),
                    fontWeight = FontWeight.Bold
                )
            }

            // Icon tin nhắn
            5 -> composeIn(either as Composer) {
                Icon(
                    Icons.AutoMirrored.Filled.Message,
                    stringResource(R.string.messages),
                    tint = AppColors.tint
                )
            }

            // Tiêu đề in đậm
            6 -> composeIn(either as Composer) {
                Text(
                    text = stringResource(
                        R.string.recent_conversations
                    ),
                    fontWeight = FontWeight.Bold
                )
            }

            // Icon gọi video
            7 -> composeIn(either as Composer) {
                Icon(
                    Icons.Default.VideoCall,
                    stringResource(R.string.call),
                    tint = AppColors.tint
                )
            }

            // Icon gọi video
            8 -> composeIn(either as Composer) {
                // Same icon, description and tint as kind 7.
                Icon(
                    Icons.Default.VideoCall,
                    stringResource(R.string.call),
                    tint = AppColors.tint
                )
            }

            // Returns the Boolean accumulator unchanged; the cast of c only checks that it is a
            // context element.
            9 -> {
                val left =
                    either as Boolean

                val right =
                    c as CoroutineContext.Element

                left
            }

            // Kinds 10 and 11 are identical: each adds the element to the accumulated context, so
            // folding from EmptyCoroutineContext rebuilds the context.
            10 -> {
                val acc =
                    either as CoroutineContext

                val element =
                    c as CoroutineContext.Element

                acc.plus(
                    context = element
                )
            }

            11 -> {
                val acc =
                    either as CoroutineContext

                val element =
                    c as CoroutineContext.Element

                acc.plus(
                    context = element
                )
            }

            12 -> {
                either == c
            }

            13 -> {
                val count =
                    either as Int

                val element =
                    c as CoroutineContext.Element

                // Adds one for every element regardless of its type, so folding from 0 yields the
                // number of elements.
                count + 1
            }

            14 -> {
                val prev =
                    either as Any?

                val element =
                    c as CoroutineContext.Element

                // Elements that are not thread-context elements pass prev through untouched.
                when {
                    element is ThreadContextElement<*> -> {
                        val countBox: Int? = when (prev) {
                            is Int -> prev
                            else -> null
                        }
                        // prev không phải Int thì coi như 1
                        val count = countBox ?: 1
                        // Folding from 0: the first thread element returns the element itself; at
                        // the second, prev is that element, not an Int, so it counts as 1 and
                        // becomes 2; the third makes 3.
                        if (count == 0) element else count + 1
                    }

                    else -> prev
                }
            }

            15 -> {
                val left =
                    either as ThreadContextElement<*>?

                val right =
                    c as CoroutineContext.Element

                // Keeps the first thread-context element found: once left is non-null it is
                // returned for every later element.
                left ?: when (right) {
                    is ThreadContextElement<*> -> right
                    else               -> null
                }
            }

            else -> {
                val acc =
                    either as ThreadState

                val element =
                    c as CoroutineContext.Element

                if (element is ThreadContextElement<*>) {

                    // updateThreadContext installs the element's value on the running thread and
                    // returns the previous value, which is needed later to restore it.
                    val oldState =
                        element.updateThreadContext(
                            context = acc.context
                        )

                    // values and elements share index i, so values[k] holds the state that
                    // elements[k] replaced; i ends as the count of updated elements, and both
                    // arrays need at least that many slots.
                    val index = acc.i
                    acc.values[index] = oldState
                    acc.i = index + 1

                    acc.elements[index] = element
                }

                acc
            }
        }
    }
}

/** Fold state of the thread-context elements: the states they replaced, in [values], paired by index with [elements]. */
private class ThreadState(val context: CoroutineContext, n: Int) {
    val values = arrayOfNulls<Any?>(n)
    val elements = arrayOfNulls<ThreadContextElement<*>>(n)
    /**
     * Next free slot, which is also the number of pairs stored so far.
     */
    var i = 0
}
