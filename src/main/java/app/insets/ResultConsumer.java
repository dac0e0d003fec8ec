/*
 * Callback that receives one Event per accept call.
 */
package app.insets;

import common.Event;

public interface ResultConsumer {
    public void accept(Event event);

}
