package app.launcher

/** Holds the launcher an effect registered; the effect's cleanup releases it. */
class LauncherHolder {
    var launcher: Launcher? = null

    fun interface Launcher {
        fun release()
    }
}
