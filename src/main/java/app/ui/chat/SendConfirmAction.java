/*
 * Calls a three-argument confirm callback with an empty first argument, a boolean and the stored
 * text; kind 0 passes false and any other kind true.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class SendConfirmAction implements Function0 {
    public final int kind;
    public final Function3 onConfirm;
    /**
     * Fixed at construction, so later edits elsewhere do not change what is passed.
     */
    public final String text;

    public SendConfirmAction(Function3 onConfirm, String text, int kind) {
        this.kind = kind;
        this.onConfirm = onConfirm;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.onConfirm.invoke("", Boolean.FALSE, this.text);
                break;
            default:
                this.onConfirm.invoke("", Boolean.TRUE, this.text);
                break;
        }
        return Unit.INSTANCE;
    }
}
