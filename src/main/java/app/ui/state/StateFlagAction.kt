package app.ui.state

import androidx.compose.runtime.MutableState

/** Click action that raises the Boolean flag in [state] (opens the dialog it guards); [id] names the call site. */
class StateFlagAction(private val state: MutableState<*>, private val id: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (state as MutableState<Boolean>).value = true
    }
}
