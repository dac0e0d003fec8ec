package app.ui.compose2

import androidx.compose.foundation.lazy.LazyListScope

class BottomSheetContent(
    private val allLabel: String,
    private val selectedFilter: ItemData,
    private val onFilterChange: (ItemData) -> Unit,
    private val middleLabel: String,
    private val middleCount: Int,
    private val blockedLabel: String
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.item {
            FilterChip(
                allLabel,
                selectedFilter == ItemData.ALL
            ) { onFilterChange(ItemData.ALL) }
        }

        scope.item {
            FilterChipItem2(
                middleLabel,
                selectedFilter,
                onFilterChange,
                middleCount
            )
        }

        scope.item {
            FilterChip(
                blockedLabel,
                selectedFilter == ItemData.BLOCKED
            ) { onFilterChange(ItemData.BLOCKED) }
        }
    }

}
