/*
 * Provides the Kotlin side of the UniFFI bridge: JNA structures and callbacks, converters between
 * Kotlin values and byte buffers, cleaners, and the record, enum and error types of the MLS
 * client. A value that crosses as a buffer is written into a RustBuffer sized by allocationSize,
 * and the buffer is freed after lifting. Nested values use a fixed layout: a list writes an i32
 * count and then each element through the element's own converter, and a nested string or byte
 * array writes an i32 length and then the bytes. Read and write must agree byte for byte, and
 * lifting fails if any bytes are left over.
 */
package uniffi.typex_mls

// The UniFFI runtime declarations and record/enum types the generated files of this package use.

import com.sun.jna.Callback
import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * JNA lays fields out in the FieldOrder sequence, so it must match the native struct: an i32
 * length, then a pointer. The ByValue subclass makes JNA pass the struct by value instead of by
 * pointer.
 */
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}

interface FfiConverter<KotlinType, FfiType> {
    /**
     * The buffer's len is set from the write position, so it counts only the bytes actually
     * written. If allocationSize is too small, the put overflows with BufferOverflowException and
     * the catch frees the buffer.
     */
    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        try {
            val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity).also { it.order(ByteOrder.BIG_ENDIAN) }
            write(value, bbuf)
            // writeField updates both the Java field and the native memory; a plain assignment
            // would not reach the native side until the next write().
            rbuf.writeField("len", bbuf.position().toLong())
            return rbuf
        } catch (e: Throwable) {
            RustBuffer.free(rbuf)
            throw e
        }
    }

    /**
     * This method takes ownership of rbuf. The finally frees it whether or not reading succeeds,
     * so the caller must not touch it afterwards. Leftover bytes mean the two sides disagree on
     * the layout, and that is treated as an error.
     */
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = read(byteBuf)
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.free(rbuf)
        }
    }

    /**
     * lift and lower convert a value passed directly as an argument or return value. read and
     * write handle the same value nested inside a buffer. allocationSize must cover every byte
     * write puts, because lowerIntoRustBuffer sizes the buffer from it.
     */
    fun lift(value: FfiType): KotlinType
    fun lower(value: KotlinType): FfiType
    fun read(buf: ByteBuffer): KotlinType
    fun allocationSize(value: KotlinType): ULong
    fun write(value: KotlinType, buf: ByteBuffer)
}

/**
 * For types that always cross as a buffer, lift and lower are the buffer round trips above, so an
 * implementer supplies only read, write and allocationSize.
 */
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}

/**
 * Turns the error buffer of a failed call status into the Kotlin error type E.
 */
interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}

class InternalException(message: String) : kotlin.Exception(message)

interface Disposable {
    fun destroy()
}

object NoPointer

/**
 * register ties a cleanup task to an object, and the task runs once the object becomes unreachable
 * or when clean() is called. The task must not capture the object, or the object never becomes
 * unreachable.
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    /**
     * The empty companion exists so that extension functions can be declared on
     * UniffiCleaner.Companion; the records below carry one for the same reason.
     */
    companion object
}

private class UniffiJnaCleanable(private val cleanable: com.sun.jna.internal.Cleaner.Cleanable) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}

/**
 * Uses the process-wide JNA cleaner returned by getCleaner.
 */
internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        UniffiJnaCleanable(cleaner.register(value, cleanUpTask))
}

private class JavaLangRefCleanable(val cleanable: java.lang.ref.Cleaner.Cleanable) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}

/**
 * Each instance creates its own java.lang.ref.Cleaner with its own daemon thread. On Android, this
 * class needs API level 33 or later.
 */
internal class JavaLangRefCleaner : UniffiCleaner {
    private val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}

/**
 * Native code calls back with the data value it was given and a poll result byte.
 */
internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(`data`: Long, `pollResult`: Byte)
}

internal interface UniffiForeignFutureFree : Callback {
    fun callback(`handle`: Long)
}

/**
 * Unsigned values cross as the signed bit pattern. For example, 4_000_000_000u lowers to
 * -294_967_296 and lifts back unchanged.
 */
object FfiConverterUInt : FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt = value.toUInt()
    override fun read(buf: ByteBuffer): UInt = lift(buf.getInt())
    override fun lower(value: UInt): Int = value.toInt()
    override fun allocationSize(value: UInt) = 4UL
    override fun write(value: UInt, buf: ByteBuffer) { buf.putInt(value.toInt()) }
}

/**
 * Same bit-pattern mapping on 8 bytes: ULong.MAX_VALUE lowers to -1L.
 */
object FfiConverterULong : FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong = value.toULong()
    override fun read(buf: ByteBuffer): ULong = lift(buf.getLong())
    override fun lower(value: ULong): Long = value.toLong()
    override fun allocationSize(value: ULong) = 8UL
    override fun write(value: ULong, buf: ByteBuffer) { buf.putLong(value.toLong()) }
}

/**
 * Any nonzero byte lifts as true; lowering always produces exactly 0 or 1.
 */
object FfiConverterBoolean : FfiConverter<Boolean, Byte> {
    override fun lift(value: Byte): Boolean = value.toInt() != 0
    override fun read(buf: ByteBuffer): Boolean = lift(buf.get())
    override fun lower(value: Boolean): Byte = if (value) 1.toByte() else 0.toByte()
    override fun allocationSize(value: Boolean) = 1UL
    override fun write(value: Boolean, buf: ByteBuffer) { buf.put(lower(value)) }
}

/** A top-level String crosses as raw UTF-8; a nested one as an i32 length and the bytes. */
object FfiConverterString : FfiConverter<String, RustBuffer.ByValue> {
    /**
     * Copies exactly len bytes and frees the buffer even if reading throws. Malformed UTF-8
     * decodes to replacement characters rather than failing.
     */
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        // A negative length prefix makes the array allocation throw, and a length larger than the
        // remaining bytes makes get throw BufferUnderflowException.
        val byteArr = ByteArray(buf.getInt())
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    /**
     * Writes the raw bytes with no length prefix, matching lift.
     */
    override fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.toByteArray(Charsets.UTF_8)
        val rbuf = RustBuffer.alloc(bytes.size.toULong())
        rbuf.asByteBuffer()!!.put(bytes)
        return rbuf
    }

    /**
     * Counts UTF-8 bytes, not characters: "né" takes 4 + 3 = 7 bytes, because "é" encodes to two
     * bytes.
     */
    override fun allocationSize(value: String): ULong = 4UL + value.toByteArray(Charsets.UTF_8).size.toULong()

    override fun write(value: String, buf: ByteBuffer) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        buf.putInt(bytes.size)
        buf.put(bytes)
    }
}

/**
 * A nested byte array uses the same length-prefixed layout, so [1, 2, 3] is written as 00 00 00 03
 * 01 02 03, which is 7 bytes.
 */
object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val rbuf = ByteArray(buf.getInt())
        buf.get(rbuf)
        return rbuf
    }
    override fun allocationSize(value: ByteArray): ULong = 4UL + value.size.toULong()
    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}

/**
 * The count comes first, then each element is read or written in order. For example, listOf(1u,
 * 2u) takes 4 + 2 × 4 = 12 bytes.
 */
object FfiConverterSequenceUInt : FfiConverterRustBuffer<List<UInt>> {
    override fun read(buf: ByteBuffer): List<UInt> = List(buf.getInt()) { FfiConverterUInt.read(buf) }
    override fun allocationSize(value: List<UInt>): ULong = 4UL + value.sumOf { FfiConverterUInt.allocationSize(it) }
    override fun write(value: List<UInt>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterUInt.write(it, buf) }
    }
}

/**
 * Each element carries its own length prefix, so arrays of 3 and 5 bytes take 4 + (4 + 3) + (4 +
 * 5) = 20 bytes.
 */
object FfiConverterSequenceByteArray : FfiConverterRustBuffer<List<ByteArray>> {
    override fun read(buf: ByteBuffer): List<ByteArray> = List(buf.getInt()) { FfiConverterByteArray.read(buf) }
    override fun allocationSize(value: List<ByteArray>): ULong = 4UL + value.sumOf { FfiConverterByteArray.allocationSize(it) }
    override fun write(value: List<ByteArray>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterByteArray.write(it, buf) }
    }
}

/**
 * Same count-then-elements layout, with each element handled by the MemberInfo converter.
 */
object FfiConverterSequenceTypeMemberInfo : FfiConverterRustBuffer<List<MemberInfo>> {
    override fun read(buf: ByteBuffer): List<MemberInfo> = List(buf.getInt()) { FfiConverterTypeMemberInfo.read(buf) }
    override fun allocationSize(value: List<MemberInfo>): ULong = 4UL + value.sumOf { FfiConverterTypeMemberInfo.allocationSize(it) }
    override fun write(value: List<MemberInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeMemberInfo.write(it, buf) }
    }
}

/**
 * As data classes with ByteArray fields, equals and hashCode compare the arrays by identity, so
 * two records holding equal bytes in different arrays are not equal.
 */
data class AmfKeyPair(var secret: ByteArray, var `public`: ByteArray) { companion object }

data class KemEncapsulation(var ciphertext: ByteArray, var sharedSecret: ByteArray) { companion object }

data class CommitBundle(var commit: ByteArray, var welcome: ByteArray) { companion object }

data class MemberInfo(var leafIndex: UInt, var identity: ByteArray) { companion object }

/**
 * Only Application carries data; the other outcomes are singletons, so a when over Incoming can be
 * exhaustive without an else branch.
 */
sealed class Incoming {
    data class Application(val plaintext: ByteArray, val senderIdentity: ByteArray) : Incoming() { companion object }
    object CommitApplied : Incoming()
    object CommitRejected : Incoming()
    object Proposal : Incoming()
    object Ignored : Incoming()
    companion object
}

/**
 * Generic's message is "v1=" followed by its text, so Generic("bad") reports "v1=bad". The
 * companion, named ErrorHandler, serves as the call-status handler and lifts errors through the
 * converter below.
 */
sealed class AmfException : Exception() {
    class Generic(val v1: String) : AmfException() {
        override val message
            get() = "v1=${ v1 }"
    }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<AmfException> {
        override fun lift(error_buf: RustBuffer.ByValue): AmfException = FfiConverterTypeAmfError.lift(error_buf)
    }
}

object FfiConverterTypeAmfError : FfiConverterRustBuffer<AmfException> {
    /**
     * Tag 1 is Generic and any other tag throws. write puts the same tag before the string, so the
     * two must stay in step.
     */
    override fun read(buf: ByteBuffer): AmfException = when (buf.getInt()) {
        1 -> AmfException.Generic(FfiConverterString.read(buf))
        else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
    }
    /**
     * The size is 4 bytes for the tag plus the prefixed string, so Generic("ab") takes 4 + 4 + 2 =
     * 10 bytes.
     */
    override fun allocationSize(value: AmfException): ULong = when (value) {
        is AmfException.Generic -> 4UL + FfiConverterString.allocationSize(value.v1)
    }
    override fun write(value: AmfException, buf: ByteBuffer) {
        when (value) {
            is AmfException.Generic -> { buf.putInt(1); FfiConverterString.write(value.v1, buf) }
        }
    }
}

/**
 * addMembers returns both commit and welcome bytes. removeMembers and updateKeys return a single
 * byte array, and processIncoming reports its outcome as one Incoming case.
 */
interface MlsClientInterface {
    fun `addMembers`(gid: ByteArray, keyPackages: List<ByteArray>): CommitBundle
    fun `createGroup`(gid: ByteArray)
    fun `encrypt`(gid: ByteArray, `plaintext`: ByteArray): ByteArray
    fun `epoch`(gid: ByteArray): ULong
    fun `exportSecret`(gid: ByteArray, `label`: String, `length`: UInt): ByteArray
    fun `exportState`(): ByteArray
    fun `generateKeyPackage`(): ByteArray
    fun `members`(gid: ByteArray): List<MemberInfo>
    fun `processIncoming`(gid: ByteArray, `message`: ByteArray): Incoming
    fun `processWelcome`(`welcomeBytes`: ByteArray): ByteArray
    fun `removeMembers`(gid: ByteArray, `leafIndices`: List<UInt>): ByteArray
    fun `signaturePublicKey`(): ByteArray
    fun `updateKeys`(gid: ByteArray): ByteArray

    companion object
}
