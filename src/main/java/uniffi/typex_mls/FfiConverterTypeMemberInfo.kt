/*
 * Serializes MemberInfo into a ByteBuffer and back as an unsigned int leafIndex followed by an
 * identity byte array, and allocationSize sums both encoded sizes.
 */
package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypeMemberInfo: FfiConverterRustBuffer<MemberInfo> {
    override fun read(buf: ByteBuffer): MemberInfo {
        // The UInt must be read before the array, mirroring the order write uses.
        return MemberInfo(
        FfiConverterUInt.read(buf),
        FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: MemberInfo) = (
            FfiConverterUInt.allocationSize(value.leafIndex) +
                    FfiConverterByteArray.allocationSize(value.identity)
    )

    override fun write(value: MemberInfo, buf: ByteBuffer) {
        FfiConverterUInt.write(value.leafIndex, buf)
        FfiConverterByteArray.write(value.identity, buf)
    }
}
