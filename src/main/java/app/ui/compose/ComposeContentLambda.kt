/*
 * Draws one composable content body, chosen by the integer level given at construction, and reads
 * a shared MutableState whose expected value type depends on that level: a List for 0 and 1, a
 * Boolean for 5 and 6, a String for 4 and the fallback, and whatever isStateTrue accepts for 2.
 * Because the object is a three-argument function, callers can pass it where a scope-receiving
 * composable lambda is expected, and invoke hands scope, Composer and change flags straight to the
 * stored lambda. Reading extra.value inside the body makes the content recompose when that state
 * changes.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.screens.isStateTrue
import app.ui.theme.accentColor

/**
 * Levels 0 through 6 pick a fixed branch, and any other value, including negatives, falls to the
 * else branch, which treats the scope as an inner text field.
 */
class ComposeContentLambda(
    private val extra: MutableState<*>,
    private val level: Int
) : Function3<Any, Composer, Int, Unit> {
    // The first argument is a RowScope for button/app bar content, or the inner text field for text field decorations
    @Suppress("UNCHECKED_CAST")
    private val content: @Composable (Any) -> Unit = { scope ->
        when (level) {
            // Levels 0 and 1 switch the label to the accent color once the list holds four or more
            // items: 3 items stays onSurfaceVariant and 4 turns accentColor. A value that is not a
            // List throws ClassCastException here.
            0 -> {
                Text(
                    text = stringResource(2131755083),
                    color = if ((extra.value as List<*>).size >= 4) accentColor else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            1 -> {
                Text(
                    text = stringResource(2131755429),
                    color = if ((extra.value as List<*>).size >= 4) accentColor else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The label text is one of two strings, chosen by isStateTrue(extra), and its color
            // never changes.
            2 -> {
                Text(
                    text = if (isStateTrue(extra)) stringResource(2131755428) else stringResource(2131755433),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            3 -> {
                // remember keeps a single StateUpdateAction per call site across recompositions,
                // so the click lambda always wraps the same instance. The spacer after it adds 8
                // dp before whatever follows in the row.
                glassIconButton(
                    onClick = remember { StateUpdateAction(extra, 24) }.let { action -> { action.invoke() } },
                    contentDescription = stringResource(2131755252),
                    icon = Icons.Default.Delete
                )
                Spacer(Modifier.width(8.dp))
            }
            4 -> {
                // Here the scope must be the inner text field, and any other value fails the cast.
                val innerTextField = scope as @Composable () -> Unit
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    // The placeholder is drawn only while the text is empty and is aligned
                    // top-start, so it sits at the same origin as the field drawn on top of it.
                    if ((extra.value as String).isEmpty()) {
                        Text(
                            text = stringResource(2131755286),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 16.sp
                        )
                    }
                    innerTextField()
                }
            }
            5 -> {
                // Level 5 shows a 22 dp white spinner instead of the bold 16 sp label while the
                // Boolean is true. Level 6 below does the same with a 20 dp spinner and the
                // default font size.
                if ((extra.value as Boolean)) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = stringResource(2131755400),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            6 -> {
                if ((extra.value as Boolean)) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = stringResource(2131755400),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            else -> {
                // Placeholder logic matches level 4, but with no wrapping Box, so the placeholder
                // and the field go straight into the caller's layout.
                val innerTextField = scope as @Composable () -> Unit
                if ((extra.value as String).isEmpty()) {
                    Text(
                        text = stringResource(2131755660),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 16.sp
                    )
                }
                innerTextField()
            }
        }
    }

    override fun invoke(
        scope: Any,
        composer: Composer,
        changed: Int
    ) {
        // Calls the composable body through its compiled (argument, Composer, changed) form
        @Suppress("UNCHECKED_CAST")
        (content as Function3<Any, Composer, Int, Unit>).invoke(scope, composer, changed)
    }
}
