/*
 * Declares the contract of a connection client: lifecycle calls to attach a listener with a value
 * set, disconnect and release, plus queries for readiness, state, slots, name and features.
 */
package app.insets;

import common.Slot;
import listener.Listener;
import mapping.FutureMapper;
import statuscall.Payload;

import java.util.Set;

public interface ConnectionClient {
    Set getFeatures();

    void setTag(String tag);

    void attach(Listener callback, Set values);

    boolean isReady();

    void disconnect();

    void release();

    boolean isActive();

    void setListener(FutureMapper mapper);

    int getState();

    Slot[] getSlots();

    String getName();

    void setCallback(Payload payload);

    boolean isConnected();
}
