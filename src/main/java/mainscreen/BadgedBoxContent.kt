/*
 * Renders one bottom-navigation item's icon inside a box, reflecting whether that item is
 * selected.
 */
package mainscreen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class BadgedBoxContent(
    val item: BottomNavItem,
    val selected: Boolean,
) {
    @Composable
    fun BoxScope.BadgedBoxContent() {
        // The item's title doubles as the accessibility description, and the icon stays 24 dp
        // whether or not it is selected.
        NavBarIcon(
            iconRes = item.iconRes,
            selected = selected,
            contentDescription = item.title,
            modifier = Modifier.size(24.dp),
        )
    }
}
