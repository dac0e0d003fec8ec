package com.tortara.app.data.local.dao;

import androidx.sqlite.SQLiteConnection;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;
import androidx.compose.ui.unit.IntSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Shared callback: selectors 0 and 1 run group DAO statements, selector 2 maps a pointer
// offset to a fraction of the input area's width, scales it and passes it to a callback.
public final class PointerOffsetDaoCall implements Function1 {
    public final int which;
    public final Object primary;
    public final Object secondary;
    public final long amount;

    /**
     * This constructor always sets which to 2, so the pointer branch runs only for objects built
     * here.
     */
    public PointerOffsetDaoCall(PointerInputScope scope, Function1 callback, long amount) {
        which = 2;
        this.primary = scope;
        secondary = callback;
        this.amount = amount;
    }

    /**
     * The string constructor leaves which to the caller, who passes 0 for the name update or 1 for
     * the avatar update.
     */
    public PointerOffsetDaoCall(String first, String second, int which, long amount) {
        this.which = which;
        primary = first;
        this.amount = amount;
        secondary = second;
    }

    @Override
    public final Object invoke(Object o) {
        switch (which) {
            case 0:
                {
                    SQLiteConnection connection = (SQLiteConnection) o;
                    return GroupDao_Impl.setNameLambda((String) primary, amount, (String) secondary, connection);
                }
            case 1:
                {
                    SQLiteConnection connection = (SQLiteConnection) o;
                    return GroupDao_Impl.setAvatarLambda((String) primary, amount, (String) secondary, connection);
                }
            default:
                {
                    // The x position is divided by the scope width before it is multiplied by
                    // amount, and the cast to long drops any fraction; with floating values, x 150
                    // over width 300 times 1000 gives 500.
                    Long scaled = (long) (DaoStatementsKt.pointerX(o)
                            / DaoStatementsKt.pointerWidth((PointerInputScope) primary) * amount);
                    ((Function1) secondary).invoke(scaled);
                    // The callback's own return value is discarded, and the pointer path always
                    // returns Unit.
                    return Unit.INSTANCE;
                }
        }
    }
}
