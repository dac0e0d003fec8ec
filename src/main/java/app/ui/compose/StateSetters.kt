/*
 * Writes into one shared MutableState, with kind choosing how. Most kinds store the argument
 * unchanged. Others build or release a SurfaceViewRenderer, append text, or only ever set true.
 * Each kind returns Unit except the two renderer-building ones, which return the new renderer.
 */
package app.ui.compose

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class StateSetters(val state: MutableState<Any?>, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when(kind) {
            // Kinds 0 to 9, 15 to 23, 25 to 27 and any unlisted value are plain assignment.
            0 -> state.value = value
            1 -> state.value = value
            2 -> state.value = value
            3 -> state.value = value
            4 -> state.value = value
            5 -> state.value = value
            6 -> state.value = value
            7 -> state.value = value
            8 -> state.value = value
            9-> state.value = value
            10 -> {
                // value must be a Context. The new renderer fills its parent, crops to fill,
                // mirrors the picture and is layered over another plain SurfaceView, then becomes
                // the state value.
                val renderer = SurfaceViewRenderer(value as Context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                    setMirror(true)
                    setEnableHardwareScaler(true)
                    setZOrderMediaOverlay(true)
                }
                state.value = renderer
                return renderer
            }

            11-> {
                val renderer = value as SurfaceViewRenderer
                // The state is cleared only if it still holds this renderer, so a newer renderer
                // stored since then is kept. The renderer is released either way.
                if (state.value === renderer) {
                    state.value = null
                }
                renderer.release()
            }
            12 ->{
                // Same as kind 10, but without mirroring or overlay ordering.
                val renderer = SurfaceViewRenderer(value as Context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    // OPTIONAL tuning
                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                    setEnableHardwareScaler(true)
                }
                state.value = renderer
                return renderer
            }
            13 ->{
                val renderer = value as SurfaceViewRenderer
                if (state.value === renderer) {
                    state.value = null
                }
                renderer.release()
            }
            14 ->{
                // Appends value to the current string, e.g. "ab" then "c" gives "abc".
                state.value = (state.value as String?) + (value as String)
            }
            15 ->{
                state.value = value
            }
            16 -> state.value = value
            17 -> state.value = value
            18 -> state.value = value
            19 -> state.value = value
            20 -> state.value = value
            21 -> state.value = value
            22 -> state.value = value
            23 -> state.value = value
            // Works as a latch: true sets the state, and false leaves it unchanged.
            24-> if (value as Boolean) {
                state.value = true
            }
            25 -> state.value = value
            26 -> state.value = value
            27 -> state.value = value
            else -> state.value = value
        }
        return Unit
    }
}
