package app.insets;

import android.os.Looper;

import dispatch.DispatchExecutor;

/**
 * Shared instance created with the main looper; the looper itself is not kept.
 */
public final class MainExecutor {

    /**
     * Created once at class initialization; every caller shares this one executor.
     */
    public static final MainExecutor INSTANCE = new MainExecutor(
            new DispatchExecutor(6),
            Looper.getMainLooper());

    public final DispatchExecutor executor;

    /**
     * Only the executor is stored, so the looper argument affects nothing here.
     */
    public MainExecutor(DispatchExecutor e, Looper looper) {
        this.executor = e;
    }
}
