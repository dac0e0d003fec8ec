package app.ui.call

import android.content.Context
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Builds a conference tile's video view: the own tile shows the local camera (mirrored) through
 * the view model, a peer's tile is a sink of the peer's track. [kind] is the caller's slot tag.
 */
class VideoViewFactory(
    private val participant: ConferenceCallViewModel.Participant,
    private val viewModel: ConferenceCallViewModel,
    private val track: VideoTrack,
    private val kind: Int,
) : (Context) -> SurfaceViewRenderer {
    override fun invoke(context: Context): SurfaceViewRenderer {
        val renderer = SurfaceViewRenderer(context)
        // Frames draw only once the renderer shares the conference's EGL context.
        renderer.init(viewModel.eglContext(), null)
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        if (participant.isSelf) {
            renderer.setMirror(true)
            viewModel.attachLocalRenderer(renderer)
        } else {
            track.addSink(renderer)
        }
        return renderer
    }
}
