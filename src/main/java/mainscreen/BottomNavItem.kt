package mainscreen

/**
 * Elemento de la barra de navegación inferior.
 *
 * @param title      Etiqueta del item.
 * @param iconRes    ID del recurso del ícono.
 * @param badgeCount Número que se muestra en el badge.
 */
data class BottomNavItem(
    val title: String,
    val iconRes: Int,
    val badgeCount: Int
)
