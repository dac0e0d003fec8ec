package app.launcher

/** A callback an effect registered; its cleanup removes it. */
fun interface CallbackRegistration {
    fun remove()
}
