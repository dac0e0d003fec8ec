package app.call.ui

/**
 * Video-call screens register their activity while a video call is shown; an activity that
 * implements [PipActivity] can then enter picture-in-picture when the user leaves it.
 */
object PipManager {
    interface PipActivity {
        var pipAllowed: Boolean
    }

    fun registerActivityState(activity: PipActivity) {
        activity.pipAllowed = true
    }

    fun unregisterActivityState(activity: PipActivity) {
        activity.pipAllowed = false
    }
}
