/*
 * Serializes CommitBundle into a ByteBuffer and back as two byte-array fields, commit then
 * welcome, and allocationSize sums their encoded sizes.
 */
package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypeCommitBundle: FfiConverterRustBuffer<CommitBundle> {
    override fun read(buf: ByteBuffer): CommitBundle {
        // Constructor arguments bind by position, so this read order must match the order write
        // uses.
        return CommitBundle(
        FfiConverterByteArray.read(buf),
        FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: CommitBundle) = (
            FfiConverterByteArray.allocationSize(value.commit) +
                    FfiConverterByteArray.allocationSize(value.welcome)
    )

    override fun write(value: CommitBundle, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.commit, buf)
        FfiConverterByteArray.write(value.welcome, buf)
    }
}
