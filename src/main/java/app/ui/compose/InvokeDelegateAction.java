package app.ui.compose;

import core.Unit;
import functions.ComposableFunction0;

/**
 * Wraps another callback so it can be passed where a no-argument callback is expected; mode only
 * tells instances apart.
 */
public final class InvokeDelegateAction implements ComposableFunction0 {

    public final int mode;

    public final ComposableFunction0 action;

    public InvokeDelegateAction(int mode, ComposableFunction0 action) {
        this.mode = mode;
        this.action = action;
    }

    @Override // ComposableFunction0
    public final Object invoke() {
        Unit result = Unit.instance;
        ComposableFunction0 action = this.action;
        // Every branch, including the default for any out-of-range mode, makes the same single
        // call; the delegate's return value is discarded and Unit returned.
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
        return result;
    }
}
