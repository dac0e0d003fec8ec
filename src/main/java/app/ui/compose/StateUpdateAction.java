/*
 * Performs one fixed update on a captured MutableState, chosen by mode, when invoked. Most modes
 * write a constant (true, false, null, an empty list or a fixed string) or flip a Boolean. Mode 5
 * trims a String in place, and mode 8 only reads, returning the parsed HttpUrl or null. Every
 * other mode returns Unit.INSTANCE. The state's current value must already have the type its mode
 * reads, or the cast throws.
 */
package app.ui.compose;

import androidx.compose.runtime.MutableState;

import app.ui.chat.ChatScreenKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;

/**
 * Declared as Function0<Object> because mode 8 returns an HttpUrl or null instead of Unit.
 */
public final class StateUpdateAction implements Function0<Object> {

    // Selects which state update this action performs.
    public final int mode;

    public final MutableState state;

    public StateUpdateAction(MutableState mutableState, int mode) {
        this.mode = mode;
        this.state = mutableState;
    }

    @Override // Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Created up front on every call, though only modes 1 and 3 store it.
        Object emptyCollection = CollectionsKt.emptyList();
        HttpUrl parsedUrl = null;
        MutableState state = this.state;
        switch (this.mode) {
            case 0:
                state.setValue("menu");
                break;
            case 1:
                state.setValue(emptyCollection);
                break;
            case 2:
                // Negates the current value, as modes 6, 11 and 17 also do. A null or non-Boolean
                // value throws here.
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                break;
            case 3:
                state.setValue(emptyCollection);
                break;
            case 4:
                state.setValue(Boolean.FALSE);
                break;
            case 5:
                // Empty strings are left untouched. Otherwise surrounding whitespace is removed,
                // so "  ab " becomes "ab" and a whitespace-only string becomes empty.
                if (((String) state.getValue()).length() > 0) {
                    state.setValue(StringsKt.trim((CharSequence) state.getValue()).toString());
                }
                break;
            case 6:
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                break;
            case 7:
                state.setValue("Authentication cancelled");
                break;
            case 8:
                // An empty string skips parsing and yields null. Otherwise HttpUrl.parse returns
                // null for text that is not a valid http or https URL, and the state is never
                // written.
                if (((String) state.getValue()).length() != 0) {
                    parsedUrl = HttpUrl.parse((String) state.getValue());
                }
                return parsedUrl;
            case 9:
                state.setValue(Boolean.TRUE);
                break;
            case 10:
                state.setValue(Boolean.FALSE);
                break;
            case 11:
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                break;
            case 12:
                state.setValue(Boolean.TRUE);
                break;
            case 13:
                state.setValue(Boolean.FALSE);
                break;
            case 14:
                state.setValue(Boolean.FALSE);
                break;
            case 15:
                state.setValue(null);
                break;
            case 16:
                state.setValue(null);
                break;
            case 17:
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                break;
            case 18:
                state.setValue(Boolean.FALSE);
                break;
            case 19:
                state.setValue(null);
                break;
            case 20:
                state.setValue(Boolean.TRUE);
                break;
            case 21:
                state.setValue(Boolean.FALSE);
                break;
            case 22:
                state.setValue(Boolean.TRUE);
                break;
            case 23:
                state.setValue(Boolean.FALSE);
                break;
            case 24:
                state.setValue(Boolean.TRUE);
                break;
            case 25:
                // Unlike the other modes, the false value is written through
                // ChatScreenKt.setStateValue rather than state.setValue.
                ChatScreenKt.setStateValue(state, false);
                break;
            case 26:
                state.setValue(null);
                break;
            case 27:
                state.setValue(Boolean.FALSE);
                break;
            case 28:
                state.setValue(Boolean.FALSE);
                break;
            default:
                state.setValue(Boolean.FALSE);
                break;
        }
        return unit;
    }
}
