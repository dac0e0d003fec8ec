/*
 * Wraps a no-argument callback as a Function0 returning Unit. Each invoke calls the wrapped action
 * exactly once, in whichever mode it was built with. Whatever the action returns is dropped in
 * favor of Unit.INSTANCE.
 */
package app.ui.compose;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InvokeDelegateAction implements Function0<Unit> {

    public final int mode;

    public final Function0 action;

    public InvokeDelegateAction(int mode, Function0 action) {
        this.mode = mode;
        this.action = action;
    }

    @Override // Function0
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        // Read into a local once; a null action throws NullPointerException at its invoke call in
        // every mode.
        Function0 action = this.action;
        switch (this.mode) {
            case 0:
                action.invoke();
                break;
            case 1:
                action.invoke();
                break;
            case 2:
                action.invoke();
                break;
            case 3:
                action.invoke();
                break;
            case 4:
                action.invoke();
                break;
            case 5:
                action.invoke();
                break;
            case 6:
                action.invoke();
                break;
            case 7:
                action.invoke();
                break;
            case 8:
                action.invoke();
                break;
            case 9:
                action.invoke();
                break;
            case 10:
                action.invoke();
                break;
            case 11:
                action.invoke();
                break;
            case 12:
                action.invoke();
                break;
            case 13:
                action.invoke();
                break;
            case 14:
                action.invoke();
                break;
            default:
                action.invoke();
                break;
        }
        // The caller always receives Unit.INSTANCE, never the action's own result.
        return result;
    }
}
