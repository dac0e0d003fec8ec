package app.ui.screens2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.tortara.app.R

/** Top-bar title of the edit-profile screen, read by the compiled top bar as a ComposableLambda. */
object EditProfileTitles {
    private val title: @Composable () -> Unit = { Text(stringResource(R.string.edit)) }

    @JvmField
    val content: ComposableLambda = composableLambdaInstance(-1176584286, false, title)
}
