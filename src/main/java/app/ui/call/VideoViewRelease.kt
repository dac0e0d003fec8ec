package app.ui.call

import org.webrtc.SurfaceViewRenderer

/** Releases a conference tile's video view when it leaves the composition. [kind] is the caller's slot tag. */
class VideoViewRelease(private val kind: Int) : (SurfaceViewRenderer) -> Unit {
    override fun invoke(renderer: SurfaceViewRenderer) {
        renderer.release()
    }
}
