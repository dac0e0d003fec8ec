package app.ui.chat;

/**
 * condition is fixed at construction. Each invoke runs exactly one of onTrue or onFalse.
 */
public final class ConditionalAction implements Y4.a_2 {
    public final boolean condition;
    public final Y4.a_2 onTrue;
    public final Y4.a_2 onFalse;

    public ConditionalAction(Y4.a_2 onTrue, Y4.a_2 onFalse, boolean condition) {
        this.condition = condition;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public final Object invoke() {
        (this.condition ? this.onTrue : this.onFalse).invoke();
        return J4.A_2.a;
    }
}
