/*
 * Adds one filter chip item to a lazy list, with an optional badge.
 */
package app.ui.compose2

import androidx.compose.foundation.lazy.LazyListScope

object FilterChipItem2 {
    /**
     * As a LazyListScope extension, this is called inside a lazy list's content block.
     */
    fun LazyListScope.FilterChipItem(
        label: String,
        current: ContactFilter,
        onSelect: (ContactFilter) -> Unit,
        badge: Int,
    ) = item {
        FilterChip(
            label,
            current == ContactFilter.ONLINE,
            { onSelect(ContactFilter.ONLINE) },
            // no counter is shown for an empty filter
            if (badge > 0) badge else null,
        )
    }
}
