package app.ui.screens;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

/**
 * Effect body that decides whether the lock overlay should be visible, from the locked state and
 * whether reauthentication is required.
 */
public final class AppLockRecheckEffect extends P4.j_2 implements Y4.e_2 {
    public final boolean reauthRequired;
    public final State lockedState;
    public final MutableState lockVisibleState;
    public final AppLockViewModel viewModel;

    public AppLockRecheckEffect(AppLockViewModel appLockViewModel, boolean z, State state, MutableState mutableState, N4.c_2 continuation) {
        super(2, continuation);
        this.viewModel = appLockViewModel;
        this.reauthRequired = z;
        this.lockedState = state;
        this.lockVisibleState = mutableState;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        return new AppLockRecheckEffect(this.viewModel, this.reauthRequired, this.lockedState, this.lockVisibleState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AppLockRecheckEffect) create((j5.B_2) obj, (N4.c_2) obj2)).invokeSuspend(J4.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        // When already locked, the visible flag is forced off. Otherwise the view model decides.
        boolean locked = ((Boolean) this.lockedState.getValue()).booleanValue();
        MutableState mutableState = this.lockVisibleState;
        if (locked) {
            mutableState.setValue(Boolean.FALSE);
        } else if (this.viewModel.shouldLock(this.reauthRequired)) {
            // The reset runs before the flag turns on, so the view model is back in its start
            // state by the time the lock shows again.
            this.viewModel.resetForReshow();
            mutableState.setValue(Boolean.TRUE);
        }
        return J4.A_2.a;
    }
}
