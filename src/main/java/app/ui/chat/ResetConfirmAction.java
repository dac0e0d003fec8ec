package app.ui.chat;

/**
 * Calls onConfirm with empty text. Kind 0 passes false; every other kind passes true.
 */
public final class ResetConfirmAction implements Y4.a_2 {
    public final int kind;
    public final Y4.f onConfirm;

    public ResetConfirmAction(Y4.f onConfirm, int kind) {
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
                this.onConfirm.invoke("", Boolean.TRUE, "");
                break;
        }
        return J4.A_2.a;
    }
}
