/*
 * Holds a byte array under the IObjectWrapper descriptor, cast from the constructor's Object
 * argument.
 */
package S1;

public final class a_2 extends T1.a_2 {
    public final byte[] d;

    public a_2(Object bytes) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.d = (byte[]) bytes;
    }
}
