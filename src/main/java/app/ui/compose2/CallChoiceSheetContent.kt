/*
 * Draws the body of a call-choice sheet for one contact. The contact's name comes first, then a
 * prompt, then two equal-width buttons side by side, for video and for voice. Both buttons use a
 * gradient built from the same two colors, at full strength for video and faded for voice. Each
 * button only runs the callback it was given, so what happens after a tap is up to the caller.
 */
package app.ui.compose2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ComposeHelpers
import com.tortara.app.R
import com.tortara.app.domain.model.User

class CallChoiceSheetContent(
    private val contact: User,
    private val videoColor: Color,
    private val callColor: Color,
    private val onVideoCall: () -> Unit,
    private val onCall: () -> Unit
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // There is no top padding, so the name sits right at the top edge of the sheet area, while
        // 28dp at the bottom keeps the buttons clear of the sheet's lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 20.dp,
                    top = 0.dp,
                    end = 20.dp,
                    bottom = 28.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = contact.displayName,
                fontSize = 18.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )

            // This small gap keeps the name and the prompt visually grouped. The larger 20f gap
            // further down sets the buttons apart from the text.
            ComposeHelpers.spacer(2f, Modifier)

            Text(
                text = stringResource(R.string.call_whichHowCall),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            ComposeHelpers.spacer(20f, Modifier)

            // Both buttons take Modifier.weight(1f) inside this Row, so they split the width left
            // after the single 14dp gap equally, whatever their labels are.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The video button is the stronger choice: its gradient runs from videoColor to
                // callColor at full opacity.
                CallChoiceButton(
                    Icons.Default.Videocam,
                    stringResource(R.string.call_video),
                    Brush.linearGradient(
                        listOf(
                            videoColor,
                            callColor
                        )
                    ),
                    onVideoCall,
                    Modifier.weight(1f)
                )

                // The voice button uses the same two colors at 20% alpha, so it reads as the
                // secondary choice. It also passes true as an extra last argument, which the video
                // button call leaves out.
                CallChoiceButton(
                    Icons.Default.Call,
                    stringResource(R.string.call_voice),
                    Brush.linearGradient(
                        listOf(
                            videoColor.copy(alpha = .20f),
                            callColor.copy(alpha = .20f)
                        )
                    ),
                    onCall,
                    Modifier.weight(1f),
                    true
                )
            }
        }
    }

}
