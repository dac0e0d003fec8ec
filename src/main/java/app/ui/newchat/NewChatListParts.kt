package app.ui.newchat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tortara.app.R

/** Banner under the new-chat actions (the same as on [NewChatScreen]'s unfiltered view). */
@Composable
fun ChatPreviewEmpty() {
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = Color(0xFFFFFFE0),
        shadowElevation = 1.dp,
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
    ) {
        Text(
            text = stringResource(R.string.new_chat_yellow_banner),
            style = MaterialTheme.typography.bodySmall,
            color = Color(0xFF8D6E63),
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(16.dp)
        )
    }
}
