package app.ui.effects

import androidx.compose.runtime.DisposableEffectResult
import app.ui.state.ScreenFlags

/** Disposal handle of BehindDrawContent kind 2: clears [ScreenFlags.enabled] when the effect leaves; [kind] names the call site. */
class EffectDisposal(private val kind: Int) : DisposableEffectResult {
    override fun dispose() {
        ScreenFlags.enabled = false
    }
}
