package ui.screens.group

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import com.tortara.app.R

/**
 * Composable lambda bodies of app.ui.compose2.ComposableSingletons, chosen by [kind]: 5 and 6 are
 * the labels of the dismiss TextButtons (ScreenComposableLambda kinds 7 and 8). (guess) No body of
 * kind 4 was found and nothing reads it.
 */
class GroupLambdaDispatcher(@JvmField val kind: Int) : (Any?, Any?, Any?) -> Any {
    private val dismissLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any {
        when (kind) {
            5, 6 -> (dismissLabel as androidx.compose.runtime.internal.ComposableLambda).invoke(p0 as RowScope, p1 as Composer, p2 as Int)
            else -> error("GroupLambdaDispatcher kind $kind")
        }
        return Unit
    }
}
