/*
 * Draws the group-added confirmation: a tinted circle, a bold title, centered body text that
 * embeds the group name, and a full-width button that calls onOpen. GroupAddedDialogContent holds
 * the mode, the name and the callback. Its Content either wraps the shared body in a rounded,
 * bordered dark surface or emits the body bare. GroupAddedDialog always passes mode 0, so the
 * dialog shows the framed form.
 */
package app.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.Palette
import com.tortara.app.R

/**
 * Holds only immutable inputs, so Content can be called from any composable scope and recomposes
 * purely from these three values.
 */
class GroupAddedDialogContent(
    private val mode: Int,
    private val groupName: String,
    private val onOpen: () -> Unit,
) {
    @Composable
    fun Content() {
        val modifier = Modifier.fillMaxWidth()
        val shape = RoundedCornerShape(24.dp)
        val surfaceColor = Color(0xFF1B1733)
        val border = BorderStroke(1.dp, AppColors.accent())
        // Only mode 0 gets the frame, with 24dp corners, a fixed dark fill and a 1dp accent
        // border. Every other value renders the body with no background or border, so its look
        // then depends on the caller's container.
        if (mode == 0) {
            Surface(
                    modifier = modifier,
                    shape = shape,
                    color = surfaceColor,
                    border = border,
            ) {
                GroupAddedDialogBody(groupName, onOpen)
            }
        } else {
            GroupAddedDialogBody(groupName, onOpen)
        }
    }
}

/**
 * Body shared by both modes, stacked top-down in a horizontally centered column with 20dp padding
 * on every side.
 */
@Composable
private fun GroupAddedDialogBody(groupName: String, onOpen: () -> Unit) {
    Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
    ) {
        // An empty 56dp circle filled with Palette.Primary at 15% alpha; with no content it shows
        // only as a tinted disc.
        Surface(
                modifier = Modifier.size(56.dp).clip(CircleShape),
                color = Palette.Primary.copy(alpha = 0.15f),
                content = {},
        )
        Spacer(Modifier.height(12.dp))
        Text(
                text = stringResource(R.string.dialog_group_added_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.height(6.dp))
        // The group name goes in as a format argument, so it only appears if the resource string
        // has a matching placeholder.
        Text(
                text = stringResource(R.string.dialog_group_added_body, groupName),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
        ) {
        // Fills the row's width, so the End arrangement leaves no visible gap. Tapping only calls
        // onOpen; closing the dialog is up to the caller.
        Button(
                onClick = onOpen,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                        containerColor = Palette.Primary,
                        contentColor = Color.White,
                ),
        ) {
            Text(stringResource(R.string.dialog_group_added_open))
        }
        }
    }
}
