package app.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Key of row index of a lazy list built from [items]: [key] applied to that item. [kind] tells the lists apart. */
class LazyItemKeyFunction(val kind: Int, val key: (Any?) -> Any?, val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])!!
}

/** Content type of row index of a lazy list built from [items]: none (null) for every kind. */
class LazyItemTypeFunction(val items: List<*>, val kind: Int = 0) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}

typealias ItemTypeFactory = LazyItemTypeFunction

/** Row index of a lazy list built from [items]: [itemContent] drawn for that item. */
class LazyItemContentLambda(val items: List<*>, val itemContent: Any?, val kind: Int) : @Composable (LazyItemScope, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        (itemContent as @Composable LazyItemScope.(Any?) -> Unit)(scope, items[index])
    }
}

typealias IndexedItemKey = LazyItemKeyFunction

typealias IndexedContentType = LazyItemTypeFunction
