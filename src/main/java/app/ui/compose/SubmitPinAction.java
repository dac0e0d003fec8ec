package app.ui.compose;

import androidx.compose.runtime.MutableState;

import java.util.List;

import collections.CollectionsKt;
import collections.EmptyCollection;
import core.Unit;
import functions.ComposableFunction0;
import functions.ComposableFunction1;

/**
 * Mode picks joining with clearing, submitting a plain string, or joining only once enough entries
 * exist.
 */
public final class SubmitPinAction implements ComposableFunction0 {

    public final int mode;

    public final ComposableFunction1 onSubmit;

    public final MutableState input;

    public SubmitPinAction(ComposableFunction1 onSubmit, MutableState mutableState, int mode) {
        this.mode = mode;
        this.onSubmit = onSubmit;
        this.input = mutableState;
    }

    @Override // ComposableFunction0
    public final Object invoke() {
        Unit result = Unit.instance;
        switch (this.mode) {
            case 0:
                MutableState mutableState = this.input;
                List<String> digitList = (List) mutableState.getValue();
                // Entries are joined with hyphens, e.g. "1","2","3","4" become "1-2-3-4".
                String filePath = CollectionsKt.joinToString(digitList, "-", null, null, null, 62);
                this.onSubmit.invoke(filePath);
                // Cleared only after onSubmit returns, so an exception there leaves the input in
                // place.
                mutableState.setValue(EmptyCollection.instance);
                break;
            case 1:
                // The string is submitted as is and the state is not cleared.
                String code = (String) this.input.getValue();
                this.onSubmit.invoke(code);
                break;
            default:
                MutableState mutableState2 = this.input;
                // Fewer than four entries submits nothing and leaves the list untouched.
                if (((List) mutableState2.getValue()).size() >= 4) {
                    List<String> digitList2 = (List) mutableState2.getValue();
                    String filePath2 = CollectionsKt.joinToString(digitList2, "-", null, null, null, 62);
                    this.onSubmit.invoke(filePath2);
                    mutableState2.setValue(EmptyCollection.instance);
                    break;
                }
                break;
        }
        return result;
    }
}
