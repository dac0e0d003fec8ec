/*
 * Calls a three-argument confirm callback with empty first and third arguments and a boolean in
 * the middle: false for kind 0, true for any other kind.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class ResetConfirmAction implements Function0 {
    public final int kind;
    public final Function3 onConfirm;

    public ResetConfirmAction(Function3 onConfirm, int kind) {
        this.kind = kind;
        this.onConfirm = onConfirm;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.onConfirm.invoke("", Boolean.FALSE, "");
                break;
            default:
                // Example: kind 5 also lands here and passes true.
                this.onConfirm.invoke("", Boolean.TRUE, "");
                break;
        }
        return Unit.INSTANCE;
    }
}
