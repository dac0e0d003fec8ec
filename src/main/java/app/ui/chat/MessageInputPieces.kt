/*
 * Lays out the attach sheet as one evenly spaced, full-width row of three ChatAttachOption tiles
 * with 24 dp below. Only the camera tile uses the accent colour; gallery and file use the primary
 * text colour.
 */
package app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import com.tortara.app.R

/**
 * The attach sheet of the message input: gallery, camera and file tiles. Each tile closes the
 * sheet ([onDismiss]) before its action runs.
 */
@Composable
fun AttachmentSheetContent(onGallery: () -> Unit, onCamera: () -> Unit, onFile: () -> Unit, onDismiss: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
        // Each tile calls onDismiss before its action. Swapping the two would start the action
        // while the sheet is still asking to stay open.
        ChatAttachOption(Icons.Default.Image, stringResource(R.string.gallery), AppColors.primaryText) { onDismiss(); onGallery() }
        ChatAttachOption(Icons.Default.CameraAlt, stringResource(R.string.image_camera), AppColors.accentColor()) { onDismiss(); onCamera() }
        ChatAttachOption(Icons.Default.AttachFile, stringResource(R.string.file), AppColors.primaryText) { onDismiss(); onFile() }
    }
}
