/*
 * A composable restart callback shared by three composables. Each constructor fixes kind and
 * stores its arguments into the generic primary and extra slots, and invoke casts them back to
 * redraw PinLock for kind 0, EmptyState for kind 1 and VectorIcon for any other kind.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.ui.compose2.HomeScreenKt;
import app.ui.compose2.ContactFilter;
import app.ui.components.VectorIconKt;

public final class ButtonContentLambda implements kotlin.jvm.functions.Function2 {
    public final int kind;
    /**
     * Holds the Function1 for kind 0, the ContactFilter for kind 1 and the Modifier for kind 2.
     * invoke's casts rely on exactly this pairing.
     */
    public final Object primary;
    public final String label;
    public final boolean enabled;
    public final kotlin.jvm.functions.Function0 onClick;
    /**
     * Holds a Function0 for kind 0, a Modifier for kind 1 and an ImageVector for kind 2.
     */
    public final Object extra;
    public final int changedBits;

    public ButtonContentLambda(String str, boolean z, kotlin.jvm.functions.Function1 composableFunction1, kotlin.jvm.functions.Function0 composableFunction0, kotlin.jvm.functions.Function0 composableFunction02, int changed) {
        this.kind = 0;
        this.label = str;
        this.enabled = z;
        this.primary = composableFunction1;
        this.onClick = composableFunction0;
        this.extra = composableFunction02;
        this.changedBits = changed;
    }

    /**
     * This constructor sets kind 2 and the next one sets kind 1, so the kind value, not the order
     * of declaration, decides the branch.
     */
    public ButtonContentLambda(Modifier modifier, ImageVector imageVector, String str, boolean z, kotlin.jvm.functions.Function0 composableFunction0, int changed) {
        this.kind = 2;
        this.primary = modifier;
        this.extra = imageVector;
        this.label = str;
        this.enabled = z;
        this.onClick = composableFunction0;
        this.changedBits = changed;
    }

    public ButtonContentLambda(ContactFilter itemData, String str, boolean z, kotlin.jvm.functions.Function0 composableFunction0, Modifier modifier, int changed) {
        this.kind = 1;
        this.primary = itemData;
        this.label = str;
        this.enabled = z;
        this.onClick = composableFunction0;
        this.extra = modifier;
        this.changedBits = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every branch ORs bit 0 into changedBits through updateChangedFlags. EmptyState also
        // receives a trailing 0 argument, while PinLock and VectorIcon receive none.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                AppLockScreenKt.PinLock(this.label, this.enabled, (kotlin.jvm.functions.Function1) this.primary, this.onClick, (kotlin.jvm.functions.Function0) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
                return kotlin.Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                HomeScreenKt.EmptyState((ContactFilter) this.primary, this.label, this.enabled, this.onClick, (Modifier) this.extra, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), 0);
                return kotlin.Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                ((Number) obj2).intValue();
                VectorIconKt.VectorIcon((Modifier) this.primary, (ImageVector) this.extra, this.label, this.enabled, this.onClick, composer3, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
