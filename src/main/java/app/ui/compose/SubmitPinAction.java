/*
 * Hands the content of a MutableState to a one-argument callback when invoked. Mode 1 passes the
 * state's String value unchanged and leaves the state alone. Mode 0 and every mode other than 1
 * treat the state as a list of strings, join its entries with "-", submit the result and then
 * reset the list to empty. The default branch does this only once the list holds at least four
 * entries.
 */
package app.ui.compose;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SubmitPinAction implements Function0<Unit> {

    public final int mode;

    public final Function1 onSubmit;

    public final MutableState input;

    public SubmitPinAction(Function1 onSubmit, MutableState mutableState, int mode) {
        this.mode = mode;
        this.onSubmit = onSubmit;
        this.input = mutableState;
    }

    @Override // Function0
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                MutableState mutableState = this.input;
                List<String> digitList = (List) mutableState.getValue();
                // For example, ["1","2","3","4"] becomes "1-2-3-4", and an empty list gives an
                // empty string.
                String filePath = String.join("-", digitList);
                this.onSubmit.invoke(filePath);
                // Cleared only after the callback returns, so the callback still sees the full
                // list if it reads the state.
                mutableState.setValue(CollectionsKt.emptyList());
                break;
            case 1:
                // The state must hold a String in this mode, or the cast throws.
                String code = (String) this.input.getValue();
                this.onSubmit.invoke(code);
                break;
            default:
                MutableState mutableState2 = this.input;
                // With fewer than four entries nothing is submitted and the list is kept, so 3
                // entries do nothing while 4 or more are joined and cleared.
                if (((List) mutableState2.getValue()).size() >= 4) {
                    List<String> digitList2 = (List) mutableState2.getValue();
                    String filePath2 = String.join("-", digitList2);
                    this.onSubmit.invoke(filePath2);
                    mutableState2.setValue(CollectionsKt.emptyList());
                    break;
                }
                break;
        }
        return result;
    }
}
