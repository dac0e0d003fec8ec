/*
 * Handles a tap on a user entry. In select mode it records the user as the current selection;
 * otherwise it asks the view model to send that user a contact request. The request's outcome is
 * reported through a ContactRequestToast built from the captured context and messages.
 */
package app.ui.newchat;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.tortara.app.domain.model.User;
import com.tortara.app.ui.viewmodel.NewChatViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SendContactRequestAction implements Function0 {

            public final boolean $selectMode;
            public final User $user;
            public final NewChatViewModel $viewModel;
            /**
             * Written only in select mode; the contact request path leaves it untouched.
             */
            public final MutableState $selectedUser$delegate;
            public final Context $context;
            public final String $successMessage;
            public final String $failureMessage;

            public SendContactRequestAction(boolean $selectMode, User $user, NewChatViewModel $viewModel, MutableState $selectedUser$delegate, Context $context, String $successMessage, String $failureMessage) {

                this.$selectMode = $selectMode;
                this.$user = $user;
                this.$viewModel = $viewModel;
                this.$selectedUser$delegate = $selectedUser$delegate;
                this.$context = $context;
                this.$successMessage = $successMessage;
                this.$failureMessage = $failureMessage;
            }

    @Override
    public Object invoke() {
        User user = $user;
        if ($selectMode) {
            $selectedUser$delegate.setValue(user);
        } else {
            String userId = user.getId();
            // A new toast callback is made for each request, and the view model gets the user's id
            // rather than the User.
            ContactRequestToast toast = new ContactRequestToast($context, $successMessage, $failureMessage);
            $viewModel.sendContactRequest(userId, toast);
        }

        return Unit.INSTANCE;
    }
}
