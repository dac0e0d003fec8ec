/*
 * Function0 that performs one of two context actions chosen by caseIndex and returns either Unit
 * or a new SecureKeyStorage.
 */
package app.ui.nav;

import kotlin.Unit;

import android.app.Activity;
import android.content.Context;

import com.tortara.app.crypto.SecureKeyStorage;

public final class ContextLambda implements kotlin.jvm.functions.Function0 {
    public final int caseIndex;
    public final Context context;
    public ContextLambda(Context context, int caseIndex) {
        this.caseIndex = caseIndex;
        this.context = context;
    }

    @Override
    public final Object invoke() {
       Context next = this.context;
       // Index 0 calls finishAffinity when the context is an Activity. Every other index returns
       // a SecureKeyStorage over this context.
       switch (caseIndex) {
                default:
                // Builds a new SecureKeyStorage on every invoke; none is kept in this object.
                return new SecureKeyStorage(this.context);
        case 0:
        Context activity = next;
        // A context that is not an Activity, such as an application context, has nothing to
        // finish, so the call is skipped and Unit is still returned.
        if (!(activity instanceof Activity)) {
        activity = null;
        }
        Activity activity2 = (Activity) activity;
        if (activity2 != null) {
        activity2.finishAffinity();
        }
        return Unit.INSTANCE;
       }
    }
}
