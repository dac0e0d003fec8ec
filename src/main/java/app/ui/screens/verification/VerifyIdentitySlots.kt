package app.ui.screens.verification

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import com.tortara.app.R

/** Fixed slots of the verify-identity screen. */
object VerifyIdentitySlots {
    /** Top bar title (ScreenContent3 fallback index). */
    @JvmField
    val title: @Composable () -> Unit = { Text(stringResource(R.string.verify)) }
}
