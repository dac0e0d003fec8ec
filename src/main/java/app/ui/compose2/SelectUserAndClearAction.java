/*
 * No-argument callback that stores a captured User into one MutableState and sets a second
 * MutableState to null.
 */
package app.ui.compose2;

import androidx.compose.runtime.MutableState;

import com.tortara.app.domain.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectUserAndClearAction implements Function0 {
    public final int kind;
    public final User user;
    public final MutableState userState;
    public final MutableState clearState;

    public SelectUserAndClearAction(User user, MutableState mutableState, MutableState mutableState2, int i) {
        this.kind = i;
        this.user = user;
        this.userState = mutableState;
        this.clearState = mutableState2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The user is written before the other holder is cleared. Any kind value runs the
                // same two steps, and each write lets Compose readers of that state recompose.
                this.userState.setValue(this.user);
                this.clearState.setValue(null);
                return Unit.INSTANCE;
            default:
                this.userState.setValue(this.user);
                this.clearState.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
