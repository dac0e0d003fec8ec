package common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.ui.compose.glassIconButton
import com.tortara.app.R

/**
 * Content bound to one Boolean [state]: kind 3 (the chat's selection top bar) is the delete
 * button, which sets the state to true to open the delete dialog.
 */
class StateBoundContent(val state: MutableState<*>, val kind: Int) {
    @Composable
    operator fun invoke() {
        @Suppress("UNCHECKED_CAST")
        val flag = state as MutableState<Boolean>
        glassIconButton(onClick = { flag.value = true }, contentDescription = stringResource(R.string.delete), icon = Icons.Default.Delete)
    }
}
