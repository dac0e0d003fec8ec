/*
 * Adds three filter chips to a lazy list: All, a middle filter with a count, and Blocked. Each
 * chip is drawn selected when the current filter matches it, and tapping it reports its filter
 * through the callback.
 */
package app.ui.compose2

import androidx.compose.foundation.lazy.LazyListScope

class BottomSheetContent(
    private val allLabel: String,
    private val selectedFilter: ContactFilter,
    private val onFilterChange: (ContactFilter) -> Unit,
    private val middleLabel: String,
    private val middleCount: Int,
    private val blockedLabel: String
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.item {
            FilterChip(
                allLabel,
                selectedFilter == ContactFilter.ALL,
                { onFilterChange(ContactFilter.ALL) }
            )
        }

        // The middle chip comes from the FilterChipItem extension in FilterChipItem2's scope. It
        // gets the whole current filter and the callback, so that call decides both its own
        // selected state and which filter it reports.
        with(FilterChipItem2) {
            scope.FilterChipItem(
                middleLabel,
                selectedFilter,
                onFilterChange,
                middleCount
            )
        }

        scope.item {
            FilterChip(
                blockedLabel,
                selectedFilter == ContactFilter.BLOCKED,
                { onFilterChange(ContactFilter.BLOCKED) }
            )
        }
    }

}
