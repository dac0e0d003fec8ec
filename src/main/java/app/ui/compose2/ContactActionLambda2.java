/*
 * Runs one of two contact actions on the home view model for a captured user, then clears a shared
 * state holder.
 */
package app.ui.compose2;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;

import com.tortara.app.domain.model.User;
import com.tortara.app.ui.viewmodel.HomeViewModel;

import app.ui.compose.ActionLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ContactActionLambda2 implements Function0 {
    public final int kind;
    public final HomeViewModel viewModel;
    public final User user;
    public final Context context;
    public final String message;
    public final MutableState state;

    public ContactActionLambda2(HomeViewModel homeViewModel, User user, Context context, String str, MutableState mutableState, int i) {
        this.kind = i;
        this.viewModel = homeViewModel;
        this.user = user;
        this.context = context;
        this.message = str;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Kind 0 unblocks by id, shows the message as a short toast (duration 0 is
            // Toast.LENGTH_SHORT) and then resets the state.
            case 0:
                this.viewModel.unblockContact(this.user.getId());
                Toast.makeText(this.context, this.message, 0).show();
                this.state.setValue(null);
                return Unit.INSTANCE;
            default:
                // Any other kind wipes the contact with the flag true and passes an ActionLambda
                // of kind 7, carrying the context and message, as the result callback. The state
                // is cleared as soon as wipeContact returns.
                this.viewModel.wipeContact(this.user.getId(), true, (Function1) new ActionLambda(7, this.context, this.message));
                this.state.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
