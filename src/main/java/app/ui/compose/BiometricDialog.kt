/*
 * Hosts the app-lock setup flow: a dialog wrapper, the screen that creates all of the setup's
 * Compose state, and the menu row. AppLockSetupScreen creates the state holders and passes them,
 * with the error texts and the hosting activity, to AppLockSetupContent, which moves between the
 * menu, PIN and pattern steps. The current lock method comes from the view model's flow, while the
 * input values and errors live only in this composition.
 */
package app.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.FragmentActivity
import app.ui.theme.Accent
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel

/** The app-lock setup dialog: [AppLockSetupScreen] in a dialog window; [onDismiss] closes it. */
@Composable
fun AppLockSetupDialog(onDismiss: () -> Unit, viewModel: AppLockSetupViewModel) {
    Dialog(onDismissRequest = onDismiss) {
        AppLockSetupScreen(onDismiss, viewModel)
    }
}

/**
 * The app-lock setup: the menu of lock types, PIN entry and pattern drawing of
 * [AppLockSetupContent]; it opens on the menu and [onDismiss] runs once a choice is saved.
 */
@Composable
fun AppLockSetupScreen(onDismiss: () -> Unit, viewModel: AppLockSetupViewModel) {
    // Walks the ContextWrapper chain from the composition's context to the first FragmentActivity.
    // first throws NoSuchElementException when none is found, so the screen must be hosted inside
    // a FragmentActivity.
    val activity = generateSequence(LocalContext.current) { (it as? android.content.ContextWrapper)?.baseContext }.first { it is FragmentActivity } as FragmentActivity
    // The step starts at "menu". The state lives in this composable, so it resets to the menu
    // whenever the screen leaves the composition and comes back.
    val screenState = remember { mutableStateOf("menu") }
    val lockTypeState = viewModel.method.collectAsState()
    // PIN and confirmation start empty, and the pattern and both errors start null. They survive
    // recompositions but not leaving the composition.
    val pinValueState = remember { mutableStateOf("") }
    val confirmValueState = remember { mutableStateOf("") }
    val pinErrorState = remember { mutableStateOf<String?>(null) }
    val patternValueState = remember { mutableStateOf<String?>(null) }
    val patternErrorState = remember { mutableStateOf<String?>(null) }
    // The strings are positional: the wrong-try text is passed both first and third, with the
    // mismatch text between them. AppLockSetupContent's parameter order decides where each one is
    // used.
    AppLockSetupContent(
        viewModel, activity, onDismiss,
        stringResource(R.string.unlockWrongTryAgain),
        stringResource(R.string.err_reg_password_mismatch),
        stringResource(R.string.unlockWrongTryAgain),
        screenState, lockTypeState, pinValueState, confirmValueState, pinErrorState,
        patternValueState, patternErrorState,
    )
}

/** A menu row of the setup dialog: accent [icon] and [label]. */
@Composable
fun LockOptionRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple follows the 12 dp rounded corners. Padding
    // comes after, so the whole padded row is tappable.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = Accent)
        Spacer(Modifier.width(14.dp))
        Text(label, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
    }
}
