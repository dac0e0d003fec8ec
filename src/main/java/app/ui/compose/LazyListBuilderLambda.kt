/*
 * A list-builder function object that, given a LazyListScope, adds one item per element of items.
 * The branch chosen by caseIndex decides which key, content-type and content helpers get used.
 * Only case 0 supplies stable keys. An argument that is not a LazyListScope throws a
 * ClassCastException.
 */
package app.ui.compose

import androidx.compose.foundation.lazy.LazyListScope
import app.dispatch.NavBuilderLambda

class LazyListBuilderLambda(val items: List<Any?>, val itemContent: (Any?) -> Any?, val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val mainScaffoldContent = p1 as LazyListScope
        when (caseIndex) {
            0 -> {
                val key = NavBuilderLambda(9)
                // With stable keys, item state can follow an element when the list reorders. Cases
                // 1 and onward pass null, so items are tracked by position.
                mainScaffoldContent.items(
                    count = items.size,
                    key = LazyItemKeyFunction(0, key, items),
                    contentType = LazyItemTypeFunction(items, 0),
                    itemContent = LazyItemContentLambda(items, itemContent, 0)
                )
            }

            1 -> {
                mainScaffoldContent.items(
                    count = items.size,
                    key = null,
                    contentType = LazyItemTypeFunction(items, 13),
                    itemContent = LazyItemContentLambda(items, itemContent, 4)
                )
            }

            else -> {
                mainScaffoldContent.items(
                    count = items.size,
                    key = null,
                    contentType = LazyItemTypeFunction(items, 12),
                    itemContent = LazyItemContentLambda(items, itemContent, 3)
                )
            }
        }
        // Unit is returned to satisfy the (Any?) -> Any? signature.
        return Unit
    }
}
