/*
 * Zero-argument function over a list of lines, chosen by kind. Kind 0 returns what the first
 * element supplies as a Provider. Any other kind returns a trimmed window of the lines.
 */
package app.serialization;

import functions.ComposableFunction0;

import collections.CollectionsKt;
import collections.EmptyList;

import providers.Provider;

import arrays.ArrayHelpers;

import java.util.ArrayList;

// default case: the lines without a blank first line (when there is more than one) and without a blank last line
public final class TrimmedSliceSupplier implements ComposableFunction0 {
    public final int kind;
    public final ArrayList items;

    public TrimmedSliceSupplier(ArrayList splitLikeLines, int i) {
        this.kind = i;
        this.items = splitLikeLines;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((Provider) this.items.get(0)).provide();
            default:
                ArrayList arrayList = this.items;
                // the result is a subList view backed by items, not a copy. Examples: ["", "a",
                // ""] gives from 1 to lastIndex 2, so ["a"]; ["", ""] gives from 1 to 1, so empty;
                // [""] keeps from 0 because size is 1 and ends at 0, so empty; ["a"] gives from 0
                // to 1, so ["a"].
                return arrayList.isEmpty() ? EmptyList.INSTANCE : arrayList.subList(((CharSequence) CollectionsKt.first(arrayList)).length() == 0 && arrayList.size() > 1 ? 1 : 0, ((CharSequence) CollectionsKt.last(arrayList)).length() == 0 ? ArrayHelpers.lastIndex(arrayList) : 1 + ArrayHelpers.lastIndex(arrayList));
        }
    }
}
