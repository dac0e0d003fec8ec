package app.launcher

/** A registration an effect made; its cleanup removes it. */
fun interface Registration {
    fun remove()
}
