@file:JvmName("SearchResultsList")

package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.compose2.CallChoiceSheet
import com.tortara.app.domain.model.User

/** A contact picked from the video-chat search. */
typealias SearchResultsValue = User

/** Call choice for a picked contact: [onVoiceCall], [onVideoCall], or [onDismiss]. */
@JvmName("searchResultsPanel")
@Composable
fun SearchResultsList(value: SearchResultsValue, onVoiceCall: () -> Unit, onVideoCall: () -> Unit, onDismiss: () -> Unit) {
    CallChoiceSheet(value, onVideoCall, onAudioCall = onVoiceCall, onDismiss = onDismiss)
}

/** One option of the panel: [icon] on a [brush] tile and [title] in [color]; [enabled] allows taps. */
@JvmName("iconTitleItem")
@Composable
fun iconTitleItem(modifier: Modifier, icon: ImageVector, title: String, brush: Brush, color: Color, enabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).clickable(enabled = enabled, onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(brush), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        Text(title, color = color, fontWeight = FontWeight.SemiBold)
    }
}
