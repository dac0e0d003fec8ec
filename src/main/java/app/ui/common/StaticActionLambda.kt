package app.ui.common

/**
 * An action that captures nothing; [kind] 7 is the chat screen's group-info callback on a
 * one-to-one chat, which does nothing.
 */
class StaticActionLambda(val kind: Int) : () -> Unit {
    override fun invoke() = Unit
}
