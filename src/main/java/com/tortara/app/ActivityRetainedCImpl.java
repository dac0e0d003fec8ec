/*
 * Owns one ActivityRetainedLifecycle, made at construction and returned on every
 * getActivityRetainedLifecycle call, and hands out ActivityCBuilder instances that share this
 * component and the application component. Each builder needs a non-null activity before build,
 * which then makes a new ActivityCImpl.
 */
package com.tortara.app;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.Preconditions;

/** Activity-retained component: one retained lifecycle, and the builder of activity components. */
public final class ActivityRetainedCImpl extends ActivityRetainedComponentEntry {
    public final ApplicationComponentImpl applicationComponent;

    /**
     * Created once per retained component, so every activity component built from it sees the same
     * lifecycle.
     */
    private final ActivityRetainedLifecycle activityRetainedLifecycle =
            ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

    public ActivityRetainedCImpl(ApplicationComponentImpl applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // A new builder per call; builders are not reused.
        return new ActivityCBuilder(applicationComponent, this);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return activityRetainedLifecycle;
    }

    /** Builds the activity component; the activity is only checked, as no binding reads it. */
    static final class ActivityCBuilder implements ActivityComponentBuilder {
        private final ApplicationComponentImpl applicationComponent;

        private final ActivityRetainedCImpl activityRetainedComponent;

        private Activity activity;

        ActivityCBuilder(ApplicationComponentImpl applicationComponent, ActivityRetainedCImpl activityRetainedComponent) {
            this.applicationComponent = applicationComponent;
            this.activityRetainedComponent = activityRetainedComponent;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            // A null activity fails here at once.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponent build() {
            // Fails when activity was never set; the activity itself is not passed to the
            // component.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityCImpl(applicationComponent, activityRetainedComponent);
        }
    }
}
