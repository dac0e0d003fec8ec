/*
 * Click handler for one contact. It unblocks a blocked user and shows a toast; otherwise it passes
 * the user's id to a callback.
 */
package app.ui.compose2;

import android.content.Context;
import android.widget.Toast;

import com.tortara.app.domain.model.User;
import com.tortara.app.ui.viewmodel.HomeViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class UserClickAction implements Function0 {
    public final User user;
    public final HomeViewModel viewModel;
    public final Context context;
    public final String message;
    public final Function1 onNotBlocked;

    public UserClickAction(User user, HomeViewModel homeViewModel, Context context, String str, Function1 composableFunction1) {
        this.user = user;
        this.viewModel = homeViewModel;
        this.context = context;
        this.message = str;
        this.onNotBlocked = composableFunction1;
    }

    @Override
    public final Object invoke() {
        User user = this.user;
        // A blocked user is unblocked by id with a short toast, and onNotBlocked is not called.
        // For any other user, only onNotBlocked runs, receiving getId().
        if (user.isBlocked()) {
            this.viewModel.unblockContact(user.getId());
            Toast.makeText(this.context, this.message, 0).show();
        } else {
            this.onNotBlocked.invoke(user.getId());
        }
        return Unit.INSTANCE;
    }
}
