package uniffi.typex_mls

import java.nio.ByteBuffer

/**
 * @suppress
 */
object FfiConverterTypeIncoming : FfiConverterRustBuffer<Incoming>{
    override fun read(buf: ByteBuffer): Incoming {
        // The leading Int tag selects the variant: 1 is Application, 2 to 5 are the field-less
        // variants, and any other tag throws.
        return when(buf.getInt()) {
            1 -> Incoming.Application(
                FfiConverterByteArray.read(buf),
                FfiConverterByteArray.read(buf),
                )
            2 -> Incoming.CommitApplied
            3 -> Incoming.CommitRejected
            4 -> Incoming.Proposal
            5 -> Incoming.Ignored
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant costs 4 bytes for the tag; only Application adds its two byte arrays, so each
     * field-less variant totals exactly 4.
     */
    override fun allocationSize(value: Incoming) = when(value) {
        is Incoming.Application -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterByteArray.allocationSize(value.plaintext)
                + FfiConverterByteArray.allocationSize(value.senderIdentity)
            )
        }
        is Incoming.CommitApplied -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Incoming.CommitRejected -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Incoming.Proposal -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Incoming.Ignored -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
    }

    override fun write(value: Incoming, buf: ByteBuffer) {
        // Tags written here must match those read above, and Application writes plaintext before
        // senderIdentity, the order read expects.
        when(value) {
            is Incoming.Application -> {
                buf.putInt(1)
                FfiConverterByteArray.write(value.plaintext, buf)
                FfiConverterByteArray.write(value.senderIdentity, buf)
                Unit
            }
            is Incoming.CommitApplied -> {
                buf.putInt(2)
                Unit
            }
            is Incoming.CommitRejected -> {
                buf.putInt(3)
                Unit
            }
            is Incoming.Proposal -> {
                buf.putInt(4)
                Unit
            }
            is Incoming.Ignored -> {
                buf.putInt(5)
                Unit
            }
        }
    }
}
