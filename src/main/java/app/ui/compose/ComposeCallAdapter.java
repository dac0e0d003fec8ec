package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.ui.settings.SettingsSheetKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * {@code (Composer, Int)} lambda re-invoking an icon-with-label composable
 * that takes a color and a click callback; kind 0 is the header icon
 * button, kind 1 the settings sheet option row.
 */
public final class ComposeCallAdapter implements Function2 {
    /**
     * 0 is the header icon button and 1 the settings sheet option row. The value is fixed by which
     * constructor is used.
     */
    public final int kind;

    public final Function0 onClick;

    public final String label;

    public final ImageVector icon;

    /** Color passed to the composable. */
    public final long modifier;

    public final int flags;

    public final int extraFlags;

    /**
     * Putting color before onClick selects kind 1, and the other constructor with onClick before
     * color selects kind 0. The types differ at those positions, so argument order picks the
     * overload.
     */
    public ComposeCallAdapter(ImageVector iconVector,
                               String contentDesc,
                               long color,
                               Function0 onClick,
                               int changed,
                               int forwardedChanged) {
        this.kind = 1;
        this.icon = iconVector;
        this.label = contentDesc;
        this.modifier = color;
        this.onClick = onClick;
        this.flags = changed;
        this.extraFlags = forwardedChanged;
    }

    public ComposeCallAdapter(ImageVector iconVector,
                               String contentDesc,
                               Function0 onClick,
                               long color,
                               int changed,
                               int forwardedChanged) {
        this.kind = 0;
        this.icon = iconVector;
        this.label = contentDesc;
        this.onClick = onClick;
        this.modifier = color;
        this.flags = changed;
        this.extraFlags = forwardedChanged;
    }

    /**
     * The header button takes the callback before the colour, the option row after it. Only the first flag word gets bit 0 forced,
     * extraFlags is passed through unchanged, and the incoming changed value is not used.
     */
    @Override
    public Object invoke(Object composer, Object changed) {
        Composer $composer = (Composer) composer;
        int $changed = (int) changed;
        switch (kind) {
            case 0:
                BrandHeaderKt.IconBtn(
                    icon, label, onClick, modifier, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1), extraFlags);
                return Unit.INSTANCE;

            default:
                SettingsSheetKt.SheetOptionRow(
                    icon, label, modifier, onClick, $composer,
                    RecomposeScopeImplKt.updateChangedFlags(flags | 1), extraFlags);
                return Unit.INSTANCE;
        }
    }
}
