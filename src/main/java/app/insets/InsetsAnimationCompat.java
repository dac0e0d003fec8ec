/*
 * Static helpers that forward to the platform window-insets animation API. They build animations
 * and bounds, cast a callback to a control listener, set a controller's insets, and start an
 * insets animation whose progress the caller drives. Each helper makes exactly one platform call
 * and holds no state.
 */
package app.insets;

import android.graphics.Insets;
import android.os.CancellationSignal;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class InsetsAnimationCompat {

    public static void noop() {
        // Intentionally empty.
    }

    public static void setInsetsAndAlpha(WindowInsetsAnimationController ctrl, Insets insets) {
        // Alpha is fixed at 1 and the animation fraction at 0; only the insets vary between calls.
        ctrl.setInsetsAndAlpha(insets, 1f, 0f);
    }

    public static WindowInsetsAnimationControlListener asListener(Object cb) {
        // The cast throws ClassCastException when cb does not implement
        // WindowInsetsAnimationControlListener.
        return (WindowInsetsAnimationControlListener) cb;
    }

    public static WindowInsetsAnimation createAnimation(int types, Interpolator interp, long durMs) {
        return new WindowInsetsAnimation(types, interp, durMs);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lo, Insets hi) {
        return new WindowInsetsAnimation.Bounds(lo, hi);
    }

    public static void controlAnimation(WindowInsetsController insetsCtrl,
                                        int types,
                                        CancellationSignal cancel,
                                        WindowInsetsAnimationControlListener listener) {
        // A duration of -1 and a null interpolator give the animation no predetermined timing, so
        // the caller moves it through the controller the listener receives, for example with
        // setInsetsAndAlpha above.
        insetsCtrl.controlWindowInsetsAnimation(types, -1L, null, cancel, listener);
    }
}
