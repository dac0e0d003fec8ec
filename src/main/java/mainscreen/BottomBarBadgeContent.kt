package mainscreen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class BottomBarBadgeContent(val item: BottomNavItem) {
    // Los conteos mayores a 99 se abrevian como "99+".
    @Composable
    fun RowScope.BadgeContent() {
        val count = item.badgeCount
        Text(
            text = if (count > 99) "99+" else "$count"
        )
    }

    // El badge solo se muestra cuando el conteo es positivo.
    @Composable
    fun BoxScope.BadgedBoxBadge() {
        if (item.badgeCount > 0) {
            Badge {
                // Badge supplies a RowScope to its content, which BadgeContent requires as a
                // RowScope extension.
                BadgeContent()
            }
        }
    }
}
