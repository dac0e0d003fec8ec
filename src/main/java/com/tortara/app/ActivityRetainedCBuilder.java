/*
 * Takes the saved-state holder that must be set before build, then creates an
 * ActivityRetainedCImpl bound to the application component.
 */
package com.tortara.app;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

/** Builds the activity-retained component; the holder is only checked, as no binding reads it. */
public final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final ApplicationComponentImpl applicationComponent;

    private SavedStateHandleHolder savedStateHandleHolder;

    public ActivityRetainedCBuilder(ApplicationComponentImpl applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        // A null holder is rejected here, at the setter, not later in build.
        this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
        return this;
    }

    @Override
    public ActivityRetainedComponent build() {
        // Throws when the setter was never called; the holder is not passed on.
        Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
        return new ActivityRetainedCImpl(applicationComponent);
    }
}
