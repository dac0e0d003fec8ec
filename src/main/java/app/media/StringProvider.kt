package app.media

/** The app's text resources, for view models that build messages outside a composable. */
interface StringProvider {
    val sendFailed: String

    val mediaSavedToDevice: String

    fun getString(resId: Int): String

    fun format(resId: Int, vararg args: Any): String
}
