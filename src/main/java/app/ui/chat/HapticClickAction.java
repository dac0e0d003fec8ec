/*
 * Click handler that runs onClick when enabled and, when disabled, reacts without running it.
 * Kinds 0 to 3 give haptic feedback on a view and set a state flag to true; the default kind reads
 * its two untyped slots as a File and a fallback Function0 instead, so what the constructor must
 * receive depends on kind.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import android.view.View;

import androidx.compose.runtime.MutableState;

import java.io.File;

public final class HapticClickAction implements Function0 {
    public final int kind;
    public final boolean enabled;
    public final Function0 onClick;
    /**
     * Typed Object because its meaning depends on kind: a View for kinds 0 to 3 and a File
     * otherwise; the next field likewise holds a MutableState or a Function0.
     */
    public final Object view;
    public final Object state;

    public HapticClickAction(boolean enabled, Function0 onClick, Object view, Object state, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.onClick = onClick;
        this.view = view;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Function0 action;
        switch (this.kind) {
            case 0:
                // The casts below run only when disabled, so a wrongly typed slot fails only then.
                if (this.enabled) {
                    this.onClick.invoke();
                } else {
                    ((View) this.view).performHapticFeedback(0);
                    // This action only ever sets the flag to true, never back to false.
                    ChatScreenKt.setStateValue((MutableState) this.state, true);
                }
                return Unit.INSTANCE;
            case 1:
                if (this.enabled) {
                    this.onClick.invoke();
                } else {
                    ((View) this.view).performHapticFeedback(0);
                    ChatScreenKt.setStateValue((MutableState) this.state, true);
                }
                return Unit.INSTANCE;
            case 2:
                if (this.enabled) {
                    this.onClick.invoke();
                } else {
                    ((View) this.view).performHapticFeedback(0);
                    ChatScreenKt.setStateValue((MutableState) this.state, true);
                }
                return Unit.INSTANCE;
            case 3:
                if (this.enabled) {
                    this.onClick.invoke();
                } else {
                    ((View) this.view).performHapticFeedback(0);
                    ChatScreenKt.setStateValue((MutableState) this.state, true);
                }
                return Unit.INSTANCE;
            default:
                // Here the view slot carries a file and the state slot a fallback action.
                if (this.enabled) {
                    action = this.onClick;
                    action.invoke();
                } else if (((File) this.view) != null) {
                    action = (Function0) this.state;
                    action.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
