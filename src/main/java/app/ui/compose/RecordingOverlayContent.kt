/*
 * Draws the voice recording bar as AnimatedVisibility content: RecordingOverlayContent places a
 * rounded, bordered, elevated Surface and passes its own values to a VoiceRecordingBody that fills
 * it. The body shows elapsed time as m:ss, counted from startTimeState when present and otherwise
 * from timestamp, plus a level bar and cancel and stop buttons wired to the callbacks.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import app.ui.theme.AccentColors

/**
 * The modifier applies only to the Surface; every other field is passed to the body unchanged.
 */
class RecordingOverlayContent(
    val modifier: Modifier,
    val timestamp: Long,
    val onCancel: () -> Unit,
    val gradient: Brush?,
    val onStop: () -> Unit,
    val levelState: State<Float>?,
    val startTimeState: MutableLongState?,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        Surface(
            modifier = modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            shape = RoundedCornerShape(28.dp),
            color = AccentColors.surface(),
            shadowElevation = 10.dp,
            border = BorderStroke(1.dp, AccentColors.border()),
            content = VoiceRecordingBody(timestamp, onCancel, gradient, onStop, levelState, startTimeState)
        )
    }
}

/**
 * The recording row: cancel, the time since [startTimeState] (else [timestamp]), the input level
 * and stop on the [gradient].
 */
private class VoiceRecordingBody(
    val timestamp: Long,
    val onCancel: () -> Unit,
    val gradient: Brush?,
    val onStop: () -> Unit,
    val levelState: State<Float>?,
    val startTimeState: MutableLongState?,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Elapsed time is computed only during composition, so the label changes only when this
        // body recomposes; with a start of 1000 and a current time of 66500 it gives 65 seconds,
        // and a start in the future is clamped to 0.
        val elapsed = ((System.currentTimeMillis() - (startTimeState?.longValue ?: timestamp)) / 1000).coerceAtLeast(0)
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onCancel) { Icon(Icons.Default.Close, contentDescription = null) }
            // Minutes are not wrapped into hours: 3725 seconds shows as "62:05".
            Text("%d:%02d".format(elapsed / 60, elapsed % 60))
            // The level is read inside the progress lambda, and a null levelState shows an empty
            // bar.
            LinearProgressIndicator(progress = { levelState?.value ?: 0f }, modifier = Modifier.weight(1f).padding(horizontal = 12.dp))
            // Without a gradient, the stop button has no background.
            IconButton(onClick = onStop, modifier = if (gradient != null) Modifier.background(gradient, CircleShape) else Modifier) {
                Icon(Icons.Default.Stop, contentDescription = null)
            }
        }
    }
}
