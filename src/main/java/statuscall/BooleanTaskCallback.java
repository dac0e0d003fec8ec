/*
 * A task callback that, when run, completes its TaskCompletion with false after checking the
 * client's registrations for the null key. Failures are routed to the task. A DeadObjectException
 * is reported as a Status and then rethrown, any other RemoteException is reported as a Status,
 * and a RuntimeException is set directly as the task's exception.
 */
package statuscall;

import api.StatusException;
import features.Slot;
import tasks.TaskCompletion;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class BooleanTaskCallback extends AuthResultCallback {

    public final TaskCompletion taskSource;

    public BooleanTaskCallback(TaskCompletion taskSource) {
        super(4);
        this.taskSource = taskSource;
    }

    @Override
    public final boolean isReadyFor(SecretFieldKt secretFieldKt) {
        // Throws ClassCastException if any entry is registered under the null key; otherwise the
        // callback reports not ready.
        if (secretFieldKt.registrations.get(null) != null) {
            throw new ClassCastException();
        }
        return false;
    }

    @Override
    public final Slot[] getRequiredFeatures(SecretFieldKt secretFieldKt) {
        if (secretFieldKt.registrations.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    @Override
    public final void reportStatus(final Status status) {
        // The Status is wrapped in a StatusException so the task fails with an exception type
        // carrying it.
        this.taskSource.setException(new StatusException(status));
    }

    @Override
    public final void reportException(final RuntimeException ex) {
        this.taskSource.setException(ex);
    }

    @Override
    public final void run(final SecretFieldKt secretFieldKt) throws DeadObjectException {
        try {
            // Keeps the checked catch clauses below valid.
            if (false) {
                throw (DeadObjectException) null;
            }
            this.completeWithFalse(secretFieldKt);
        }
        catch (final DeadObjectException ex) {
            this.reportStatus(AuthResultCallback.toStatus(ex));
            // Rethrown after reporting so the caller also learns that the remote side is gone.
            throw ex;
        }
        catch (final RemoteException ex2) {
            this.reportStatus(AuthResultCallback.toStatus(ex2));
        }
        catch (final RuntimeException ex3) {
            this.taskSource.setException(ex3);
        }
    }

    @Override
    public final void attach(ListenerHolder listenerHolder, boolean b) {
    }

    public final void completeWithFalse(SecretFieldKt client) {
        // Removes the null-key registration. If something was stored there, it throws before the
        // task is completed.
        if (client.registrations.remove(null) != null) {
            throw new ClassCastException();
        }
        this.taskSource.setResult(false);
    }
}
