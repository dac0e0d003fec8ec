/*
 * Decorates a text field's inner field with a placeholder, in the form of the decoration lambda a
 * basic text field takes.
 */
package app.ui.compose2

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class SearchFieldContent(
    private val color: Color,
    private val value: String,
    private val placeholder: String
) : @Composable() ((@Composable() () -> Unit) -> Unit) {

    @Composable
    override fun invoke(innerTextField: @Composable() () -> Unit) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {

            // The placeholder is shown only while value is empty. It is added before
            // innerTextField, so both sit at top-start and the inner field is drawn over it.
            if (value.isEmpty()) {

                Text(
                    text = placeholder,
                    color = color,
                    fontSize = 16.sp
                )
            }

            innerTextField()
        }
    }
}
