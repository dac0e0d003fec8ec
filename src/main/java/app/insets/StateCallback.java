/*
 * Callback for integer state changes and a finish notification.
 */
package app.insets;

public interface StateCallback {
    public void onStateChanged(int state);

    public void onFinished();

}
