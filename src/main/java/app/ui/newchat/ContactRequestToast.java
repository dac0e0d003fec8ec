/*
 * Shows a toast for the Boolean outcome of a contact request, choosing the captured success or
 * failure text.
 */
package app.ui.newchat;

import android.content.Context;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContactRequestToast implements Function1 {

            public final Context $context;
            public final String $successMessage;
            public final String $failureMessage;

            public ContactRequestToast(Context $context, String $successMessage, String $failureMessage) {

                this.$context = $context;
                this.$successMessage = $successMessage;
                this.$failureMessage = $failureMessage;
            }

    @Override
    public Object invoke(Object p1) {
        // The argument must be a non-null Boolean; anything else fails on the cast or the
        // unboxing.
        String msg = ((Boolean)p1).booleanValue() ? $successMessage : $failureMessage;
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText($context, (CharSequence)msg, 0).show();
        return Unit.INSTANCE;
    }
}
