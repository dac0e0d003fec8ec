/*
 * Callback that writes a captured User into a MutableState.
 */
package app.ui.compose2;

import androidx.compose.runtime.MutableState;

import com.tortara.app.domain.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UserSetter implements Function0 {
    public final int kind;
    public final User user;
    public final MutableState state;

    public UserSetter(User user, MutableState mutableState, int i) {
        this.kind = i;
        this.user = user;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same write, so any kind value stores the user and lets Compose
        // readers of the state recompose.
        switch (this.kind) {
            case 0:
                this.state.setValue(this.user);
                return Unit.INSTANCE;
            default:
                this.state.setValue(this.user);
                return Unit.INSTANCE;
        }
    }
}
