package calls

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.tortara.app.R

/** Label and icon of the delete item in a call row's menu (`UiLambda` kind 6). */
object CallItemContent {
    val menuItemText: @Composable () -> Unit = { Text(stringResource(R.string.delete)) }
    val menuItemIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = null) }
}

/** Menu item click: closes the menu held in [menuOpen], then runs [onAction]. */
class CallMenuAction(
    private val onAction: () -> Unit,
    private val menuOpen: MutableState<*>,
    private val kind: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (menuOpen as MutableState<Boolean>).value = false
        onAction()
    }
}
