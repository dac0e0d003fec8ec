/*
 * Discards all bytes and only tallies how many were written, in the public count field. The
 * protobuf encoder uses it to measure a nested message before writing its length prefix.
 */
package protobuf.encoding;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long count;

    @Override
    public void write(int b) {
        this.count++;
    }

    @Override
    public void write(byte[] b) {
        this.count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The (off + len) >= 0 test catches int overflow when the sum wraps negative.
        if ((off >= 0) && (off <= b.length) && (len >= 0) &&
            ((off + len) <= b.length) && ((off + len) >= 0)) {
            this.count += len;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
