/*
 * StatusException subtype built from a Status, passed straight to super.
 */
package app.insets;

import exceptions.StatusException;

import com.google.android.gms.common.api.Status;

public final class StatusFailure extends StatusException {

    public StatusFailure(Status status) {
        super(status);
    }
}
