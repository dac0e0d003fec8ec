package app.ui.state

/** Screen-wide flag set by a DisposableEffect body (BehindDrawContent kind 2). */
object ScreenFlags {
    @Volatile
    var enabled: Boolean = false
}
