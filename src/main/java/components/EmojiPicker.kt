package components

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.currentComposer
import app.ui.compose.ActionLambda
import app.ui.compose.ComposeLambdaHost

/** The emoji picker's section tabs; the selected one is [pagerState]'s index (ComposeLambdaHost kind 0). */
class EmojiTabsContent(val pagerState: MutableIntState, val kind: Int) {
    @Composable
    operator fun invoke() {
        ComposeLambdaHost(pagerState, kind).invoke(currentComposer, 0)
    }
}

/** Grid content: the emojis of [pagerState]'s section, each handed to [onEmojiSelected] on tap (ActionLambda kind 0). */
@Suppress("UNCHECKED_CAST")
fun EmojiGridContent(kind: Int, pagerState: MutableIntState, onEmojiSelected: (String) -> Unit): LazyGridScope.() -> Unit =
    ActionLambda(kind, pagerState, onEmojiSelected) as LazyGridScope.() -> Unit
