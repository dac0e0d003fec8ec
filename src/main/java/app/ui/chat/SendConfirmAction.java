package app.ui.chat;

/**
 * Calls onConfirm with an empty first argument and the stored text. Kind 0 passes false; every
 * other kind passes true.
 */
public final class SendConfirmAction implements Y4.a_2 {
    public final int kind;
    public final Y4.f onConfirm;
    public final String text;

    public SendConfirmAction(Y4.f onConfirm, String text, int kind) {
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
        return J4.A_2.a;
    }
}
