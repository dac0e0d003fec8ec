/*
 * Holds a single process-wide boolean, starting at false, in a MutableStateFlow. Calls to
 * setActive write it, and getActive hands out a read-only StateFlow view of the same state, so
 * collectors see the latest value but cannot change it.
 */
package com.tortara.app.service;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Process-wide flag telling whether a call is present, exposed as a read-only flow.
 */
@StabilityInferred(parameters = 0)
public final class CallPresenceState {

    public static final CallPresenceState INSTANCE = new CallPresenceState();

    private static final MutableStateFlow<Boolean> _active = StateFlowKt.MutableStateFlow(false);

    public final StateFlow<Boolean> getActive() {
        return active;
    }

    /**
     * Static initializers run in textual order, so _active above is already set when this view
     * wraps it.
     */
    private static final StateFlow<Boolean> active = FlowKt.asStateFlow(_active);

    private CallPresenceState() {
    }

    public final void setActive(boolean value) {
        _active.setValue(value);
    }
}
