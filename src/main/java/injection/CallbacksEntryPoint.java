package injection;

import com.tortara.app.ui.MainActivity;

import dagger.hilt.internal.GeneratedEntryPoint;

/** MainActivity's members injector, reached by a cast of the activity component. */
@GeneratedEntryPoint
public interface CallbacksEntryPoint {
    void injectMainActivity(MainActivity mainActivity);
}
