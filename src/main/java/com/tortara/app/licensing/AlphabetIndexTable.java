package com.tortara.app.licensing;

/** Maps each character of the Base58 alphabet to its digit value; every other ASCII code maps to -1. */
public abstract class AlphabetIndexTable {
    public static final int[] indexTable;

    static {
        // The table has 128 slots, one for each ASCII code. Callers must check that a char is
        // below 128 before indexing.
        int size = 128;
        int[] table = new int[size];
        for (int code = 0; code < size; code++) {
            table[code] = -1;
        }
        int digit = 0;
        for (int position = 0; position < 58; position++) {
            // Digit values follow alphabet position, for example '1' is 0, 'A' is 9 and 'z' is 57.
            table["123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".charAt(position)] = digit;
            digit++;
        }
        indexTable = table;
    }
}
