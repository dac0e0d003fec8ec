/*
 * Renders a call offer as a popup card pinned to the top centre, holding a label picked by
 * isVideo, the caller's name, and a decline/accept pair. It keeps no state and only forwards taps
 * to onAccept or onDecline, so the banner stays up until the caller stops composing it.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.tortara.app.R

/**
 * Banner for a call that comes in while the app is open: who calls, and accept / decline. It floats at the top in a
 * popup of its own, above the screen the nav host shows.
 */
@Composable
fun IncomingCallBanner(
    callerName: String,
    isVideo: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) = Popup(alignment = androidx.compose.ui.Alignment.TopCenter) {
    // The 12 dp padding comes before the surface's shape, so it acts as an outer margin that keeps
    // the card inset from the screen edges.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        shape = RoundedCornerShape(16.dp),
        tonalElevation = 6.dp,
        shadowElevation = 6.dp,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // isVideo only picks this label; both call kinds use the same accept and decline
            // callbacks.
            Text(
                text = stringResource(if (isVideo) R.string.incoming_video_call else R.string.incoming_voice_call),
                style = MaterialTheme.typography.labelMedium,
            )
            Text(text = callerName, style = MaterialTheme.typography.titleMedium)
            // spacedBy with Alignment.End packs the buttons against the right edge, 8 dp apart.
            // Decline comes first, so accept sits at the far right.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, androidx.compose.ui.Alignment.End),
            ) {
                OutlinedButton(onClick = onDecline) { Text(stringResource(R.string.call_reject)) }
                Button(onClick = onAccept) { Text(stringResource(R.string.call_accept)) }
            }
        }
    }
}
