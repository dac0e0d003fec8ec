package app.ui.screens;

import androidx.compose.runtime.State;

import com.tortara.app.ui.viewmodel.AppLockViewModel;

/**
 * Runs onUnlocked once per launch, and only if the state read at that moment is Unlocked. Any
 * other state does nothing until the effect is relaunched.
 */
public final class UnlockedEffect extends P4.j_2 implements Y4.e_2 {
    public final Y4.a_2 onUnlocked;
    public final State stateHolder;

    public UnlockedEffect(Y4.a_2 composableFunction0, State state, N4.c_2 continuation) {
        super(2, continuation);
        this.onUnlocked = composableFunction0;
        this.stateHolder = state;
    }

    @Override
    public final N4.c_2 create(Object obj, N4.c_2 continuation) {
        // Each launch gets a fresh copy holding the same callback and state.
        return new UnlockedEffect(this.onUnlocked, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UnlockedEffect) create((j5.B_2) obj, (N4.c_2) obj2)).invokeSuspend(J4.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        O4.a_2 coroutineSingletons = O4.a_2.COROUTINE_SUSPENDED;
        T5.d_2.M(obj);
        if (((AppLockViewModel.State) this.stateHolder.getValue()) == AppLockViewModel.State.Unlocked) {
            this.onUnlocked.invoke();
        }
        return J4.A_2.a;
    }
}
