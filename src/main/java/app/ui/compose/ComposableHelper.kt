@file:JvmName("ComposableHelper")

package app.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tortara.app.R

/** A dialog's cancel button: hands false to [onDismissChange], which hides the dialog. */
@Composable
fun dismissible(onDismissChange: (Boolean) -> Unit) {
    TextButton(onClick = { onDismissChange(false) }) { Text(stringResource(R.string.cancel)) }
}

/** A text button with a leading [icon]. */
@Composable
fun iconTextButton(icon: ImageVector, text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Icon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}
