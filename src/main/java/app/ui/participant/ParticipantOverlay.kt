package app.ui.participant

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.compose.ComposeLambdaHost
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel

/** Overlays drawn on a conference participant's tile. */
object ParticipantOverlay {
    /** The participant's name chip (body: ComposeLambdaHost kind 1) on a translucent pill. */
    @Composable
    fun Label(participant: ConferenceCallViewModel.Participant, modifier: Modifier) {
        Surface(
            modifier = modifier.padding(8.dp),
            shape = RoundedCornerShape(50),
            color = Color.Black.copy(alpha = 0.5f),
        ) {
            ComposeLambdaHost(participant, 1).invoke(currentComposer, 0)
        }
    }
}
