/*
 * One Comparator class whose kind, fixed at construction, picks what to compare. Kind 0 orders
 * StateItem by its Long second. Kind 1 puts pinned users first. Kinds 2 and 3 order map entries by
 * Integer key. Kinds 4 and 5 compare Priority and Weight values, and any other kind compares Score
 * values. Handing it objects of the wrong type for its kind fails with ClassCastException.
 */
package app.federation;

import comparisons.ComparisonsKt;

import com.tortara.app.domain.model.User;

import base.StateItem;

import ordering.Priority;
import ordering.Weight;

import scoring.Score;

import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object t, Object t2) {
        switch (this.kind) {
            case 0:
                return ComparisonsKt.compareValues((Long) ((StateItem) t).second, (Long) ((StateItem) t2).second);
            case 1:
                // the arguments are swapped, so the order is descending: with false before true, a
                // pinned user (true) sorts ahead of an unpinned one.
                return ComparisonsKt.compareValues(((User) t2).isPinned(), ((User) t).isPinned());
            case 2:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) t).getKey(), (Integer) ((Map.Entry) t2).getKey());
            case 3:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) t).getKey(), (Integer) ((Map.Entry) t2).getKey());
            case 4:
                return ComparisonsKt.compareValues(((Priority) t).value, ((Priority) t2).value);
            case 5:
                return ComparisonsKt.compareValues(((Weight) t).value, ((Weight) t2).value);
            // negative or unknown kinds also land here and compare as Score.
            default:
                return ComparisonsKt.compareValues(((Score) t).value, ((Score) t2).value);
        }
    }
}
