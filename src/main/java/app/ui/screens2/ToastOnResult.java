/*
 * Reacts to a Boolean success flag with a toast and, on success, a state update, in one of two
 * styles chosen by kind. Kind 0 shows a long toast and sets the state to false on success. Every
 * other kind shows a short toast and sets the state to an empty string on success. A failure only
 * shows the failure message.
 */
package app.ui.screens2;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToastOnResult implements Function1 {

    /**
     * Selects how {@link #invoke(Object)} reacts to the result.
     */
    public final int kind;
    public final Context context;
    public final String successMessage;
    public final String failureMessage;
    /**
     * Written only on success; its expected type depends on kind, Boolean for kind 0 and String
     * otherwise.
     */
    public final MutableState state;

    public ToastOnResult(Context context, String successMessage, String failureMessage, MutableState state, int kind) {
        this.kind = kind;
        this.context = context;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
        this.state = state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object o) {
        // Each branch unboxes the argument first, so a null or non-Boolean value throws before any
        // toast is shown.
        switch (kind) {
            case 0: {
                boolean result = ((Boolean) o).booleanValue();
                String msg = result ? this.successMessage : this.failureMessage;
                Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
                // For kind 0 the toast is shown before the state changes, whichever the outcome.
                if (result) {
                    this.state.setValue(false);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                boolean result = ((Boolean) o).booleanValue();
                Context ctx = this.context;
                if (result) {
                    Toast.makeText(ctx, this.successMessage, Toast.LENGTH_SHORT).show();
                    this.state.setValue("");
                } else {
                    Toast.makeText(ctx, this.failureMessage, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            // Identical to case 1, so every kind other than 0 behaves alike.
            default: {
                boolean result = ((Boolean) o).booleanValue();
                Context ctx = this.context;
                if (result) {
                    Toast.makeText(ctx, this.successMessage, Toast.LENGTH_SHORT).show();
                    this.state.setValue("");
                } else {
                    Toast.makeText(ctx, this.failureMessage, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
