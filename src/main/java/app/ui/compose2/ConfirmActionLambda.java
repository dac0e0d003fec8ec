/*
 * Click handler that reports a confirm choice about one user through a two-argument callback; the
 * kind value picks which arguments it sends.
 */
package app.ui.compose2;

import androidx.compose.runtime.MutableState;

import com.tortara.app.domain.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ConfirmActionLambda implements Function0 {
    public final int kind;
    public final Function2 onConfirm;
    public final User user;
    public final MutableState state;

    public ConfirmActionLambda(Function2 composableSlot, User user, MutableState mutableState, int i) {
        this.kind = i;
        this.onConfirm = composableSlot;
        this.user = user;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 clear the shared state first, then pass the user's id with TRUE or FALSE.
        // Any other kind leaves the state alone and passes the whole User plus the state's current
        // value cast to String, so the state must then hold a String or null.
        switch (this.kind) {
            case 0:
                this.state.setValue(null);
                this.onConfirm.invoke(this.user.getId(), Boolean.TRUE);
                return Unit.INSTANCE;
            case 1:
                this.state.setValue(null);
                this.onConfirm.invoke(this.user.getId(), Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                this.onConfirm.invoke(this.user, (String) this.state.getValue());
                return Unit.INSTANCE;
        }
    }
}
