package com.tortara.app.licensing

import com.tortara.app.crypto.AndroidSecureKvStore
import com.tortara.app.crypto.RustCore
import kotlin.random.Random
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

/** Keeps the locally cached license state (paid expiry, trial window, landing
 *  page) in the secure store and publishes it through [status].
 *
 *  Multi-code semantics. Only the active activation code and the license expiry
 *  are stored. A different code with a known number of months is appended after
 *  the current expiry (or after now, if that is later). The same code, or a code
 *  without a month count, keeps the later of the stored and the server expiry. */
class LicenseManager(
    /** Activation and status requests go through this client. */
    private val api: LicenseApiClient,
    val store: AndroidSecureKvStore,
    /** Supplies the token sent along with activation requests. */
    private val tokenProvider: () -> String?,
) {
    private val defaultPayUrl = "https://licensing.example/pay"

    /**
     * The first value is read from the secure store, so collectors get a snapshot before any
     * refresh has run.
     */
    val statusFlow = MutableStateFlow(currentState())
    val status: StateFlow<LicenseSnapshot> = statusFlow

    // Trusted clock anchor: "now" is the latest of three observations
    // (monotonic time since construction plus the wall clock at construction,
    // the current wall clock, and the persisted high-water mark).
    private val bootElapsedMs = TimeSource.Monotonic.markNow()
    /**
     * Wall clock at construction; adding monotonic elapsed time to it gives a "now" that later
     * wall-clock changes do not move.
     */
    private val clockOffsetMs = Clock.System.now().toEpochMilliseconds()

    /** Offline state: a stored paid expiry or trial end later than the trusted
     *  clock is valid; otherwise the license is locked, or not started when
     *  nothing was ever recorded. */
    fun currentState(): LicenseSnapshot {
        val now = trustedNowMillis()
        val expiry = store.getLong(KEY_EXPIRES_AT, 0L)
        // Paid time wins over the trial. When both lie in the future, the paid expiry is reported.
        if (expiry > now) return LicenseActive(expiryMillis = expiry, trial = false)
        val trialEnd = store.getLong(KEY_TRIAL_ENDS_AT, 0L)
        if (trialEnd > now) return LicenseActive(expiryMillis = trialEnd, trial = true)
        // The no-trial flag locks even when nothing was ever stored, so it is checked before the
        // not-started case.
        if (store.getBoolean(KEY_NO_TRIAL, false)) {
            return LicenseLocked(resolveLandingUrl(), store.getInt(KEY_TRIAL_DAYS, DEFAULT_TRIAL_DAYS))
        }
        // Neither a paid nor a trial window has ever been recorded.
        if (trialEnd == 0L && expiry == 0L) return LicenseUnavailable
        // A paid or trial window was recorded and has passed.
        return LicenseLocked(resolveLandingUrl(), store.getInt(KEY_TRIAL_DAYS, DEFAULT_TRIAL_DAYS))
    }

    fun resolveLandingUrl(): String {
        val stored = store.getString(KEY_LANDING_URL)
        // Falls back to the default pay URL when nothing is stored or the stored value fails
        // isValidUrl.
        return if (stored != null && isValidUrl(stored)) stored else defaultPayUrl
    }

    /** Best estimate of "now" that a backwards clock change cannot move back in
     *  time. The persisted high-water is written whenever the estimate advances. */
    fun trustedNowMillis(): Long {
        val bootAnchored = bootElapsedMs.elapsedNow().inWholeMilliseconds + clockOffsetMs
        val wall = Clock.System.now().toEpochMilliseconds()
        // A failed store read counts as no high-water (0), so the result then rests on the two
        // clocks alone.
        val observed = try {
            store.getLong(KEY_MAX_SEEN_MS, 0L)
        } catch (_: Throwable) {
            0L
        }
        // Example: wall 1_000, boot-anchored 5_000 after the clock was set back, high-water 4_000
        // gives 5_000.
        val trusted = maxOf(bootAnchored, wall, observed)
        // Written only when it moves forward, so the stored high-water never decreases.
        if (trusted > observed) {
            try {
                store.putLong(KEY_MAX_SEEN_MS, trusted)
            } catch (_: Throwable) {
                // Non-fatal: the high-water is written again on the next read.
            }
        }
        return trusted
    }

    /** Refreshes the licence; [force] makes an active code's online re-check due now. */
    suspend fun refresh(force: Boolean = false) {
        if (force) store.remove(KEY_LAST_VERIFIED_MS)
        refreshLicense()
    }

    /** Without an active code, fetches the offer status. With one, re-checks it
     *  online once the check interval has passed; a rejected code is removed. */
    suspend fun refreshLicense() {
        val now = trustedNowMillis()
        val expiry = store.getLong(KEY_EXPIRES_AT, 0L)
        val anchorUuid = store.getString(KEY_CODE)
        // With no paid time left or no code, only the offer and trial status matter.
        if (expiry <= now || anchorUuid == null) {
            resolveStatus()
            return
        }
        // Published before any network call, so the paid state shows while the re-check runs.
        statusFlow.value = LicenseActive(expiryMillis = expiry, trial = false)
        val lastVerified = store.getLong(KEY_LAST_VERIFIED_MS, 0L)
        val sinceVerified = now - lastVerified
        // Never verified (0), or a stored check time ahead of trusted now, forces a re-check.
        val dueSinceInterval = if (lastVerified != 0L && sinceVerified >= 0L) {
            val wall = Clock.System.now().toEpochMilliseconds()
            val observed = try {
                store.getLong(KEY_MAX_SEEN_MS, 0L)
            } catch (_: Throwable) {
                0L
            }
            // A high-water more than five minutes ahead of the wall clock means the
            // clock went back; the elapsed time is not trusted then and we re-check.
            if (observed - wall <= 5L * 60_000L) {
                // The interval is 72 h plus a random 0 to 12 h. With 5 h drawn, the check is due
                // after more than 77 h.
                sinceVerified > Random.nextLong(VERIFY_JITTER_MS) + VERIFY_INTERVAL_MS
            } else {
                true
            }
        } else {
            true
        }
        if (!dueSinceInterval) {
            statusFlow.value = currentState()
            return
        }
        validate(anchorUuid)
    }

    /** Fetches the offer status and publishes the state that follows from it. */
    suspend fun resolveStatus(): LicenseSnapshot {
        fetchStatusIfNeeded()
        return currentState().also { statusFlow.value = it }
    }

    /** Re-checks the stored code [key] online and publishes the resulting state. */
    suspend fun validate(key: String) {
        val token = tokenProvider().orEmpty()
        // Only the two explicit rejections drop the code. Other failures keep the stored code and
        // expiry.
        val result = api.activate(key, token)
        if (result is ActivationSuccess) {
            storeActivation(key, result.activation)
        } else if (result == ActivationFailure.ServerRejected || result == ActivationFailure.InvalidUuid) {
            store.remove(KEY_CODE)
            store.remove(KEY_EXPIRES_AT)
            fetchStatusIfNeeded()
        }
        statusFlow.value = currentState()
    }

    suspend fun fetchStatusIfNeeded() {
        when (val status = api.status()) {
            is StatusOk -> {
                val trial = status.status
                // A missing, blank or unparsable trial end turns the trial off; a parsable one
                // turns it back on.
                parseExpiryMillis(trial.trialEndsAt)?.let { trialEndsMs ->
                    store.putLong(KEY_TRIAL_ENDS_AT, trialEndsMs)
                    store.putBoolean(KEY_NO_TRIAL, false)
                } ?: run {
                    // No usable trial end from the server: no trial for this install.
                    store.putBoolean(KEY_NO_TRIAL, true)
                }
                // Landing URL and trial days are kept only when valid, so a bad response does not
                // overwrite good cached values.
                if (isValidUrl(trial.landingUrl)) {
                    store.putString(KEY_LANDING_URL, trial.landingUrl)
                }
                if (trial.trialDays > 0) {
                    store.putInt(KEY_TRIAL_DAYS, trial.trialDays)
                }
            }
            StatusResult.Unconfigured -> store.putBoolean(KEY_NO_TRIAL, true)
            StatusResult.ServerRejected, StatusResult.Unreachable -> {
                // Keep whatever was cached before.
            }
        }
    }

    /** Checks the code locally, activates it on the server for [deviceBinding]
     *  (the token provider's by default), then stores the server's expiry. */
    suspend fun activate(code: String, deviceBinding: String = tokenProvider().orEmpty()): ActivationResult {
        val uuid = code.trim()
        if (uuid.isEmpty()) return ActivationFailure.InvalidUuid
        // The code is Base58Check: 25 bytes made of the version byte 53, 20 payload
        // bytes and the first 4 bytes of the payload's double SHA-256.
        val encoded = uuid.trim()
        // Cheap bound before the decode loop. A 25-byte value encodes to about 34 characters.
        if (encoded.length < 20 || encoded.length >= 65) return ActivationFailure.InvalidUuid
        // Big-endian big number: for each character it is multiplied by 58 and the digit is added.
        var number = ByteArray(1)
        var invalidChar = false
        for (ch in encoded) {
            // Non-ASCII characters, and characters with no Base58 index (-1), stop decoding.
            var carry = if (ch < '\u0080') AlphabetIndexTable.indexTable[ch.code] else -1
            if (carry < 0) {
                invalidChar = true
                break
            }
            val next = ByteArray(number.size + 1)
            for (index in number.size - 1 downTo 0) {
                // Example: number [0x01] and digit 10 give 1*58+10 = 68, so next is [0x00, 0x44]
                // and the zero byte is dropped.
                val value = (number[index].toInt() and 0xff) * 58 + carry
                next[index + 1] = (value and 0xff).toByte()
                carry = value shr 8
            }
            next[0] = (carry and 0xff).toByte()
            number = if (next[0].toInt() == 0) next.copyOfRange(1, next.size) else next
        }
        val decoded: ByteArray? = if (invalidChar) {
            null
        } else {
            // Each leading '1' stands for a zero byte the arithmetic loses, so those bytes are
            // restored in front.
            val leadingZeros = encoded.takeWhile { it == '1' }.length
            ByteArray(leadingZeros) + number.dropWhile { it.toInt() == 0 }.toByteArray()
        }
        if (decoded == null || decoded.size != 25 || (decoded[0].toInt() and 0xff) != 53) {
            return ActivationFailure.InvalidUuid
        }
        // Bytes 0..20 are hashed, and bytes 21..24 must equal the first four hash bytes.
        val payload = decoded.copyOfRange(0, 21)
        val checksum = decoded.copyOfRange(21, 25)
        val hash = RustCore.sha256(RustCore.sha256(payload))
        for (index in 0 until 4) {
            if (checksum[index] != hash[index]) return ActivationFailure.InvalidUuid
        }
        return api.activate(uuid, deviceBinding).also { result ->
            if (result is ActivationSuccess) {
                // This `return` leaves activate itself, replacing the success with an error when
                // no expiry parses.
                if (!storeActivation(uuid, result.activation)) {
                    return ActivationError("no expiry in activation response", ErrorKind.SERVER)
                }
                // A stored activation clears the no-trial flag.
                store.putBoolean(KEY_NO_TRIAL, false)
                statusFlow.value = currentState()
            }
        }
    }

    /** Activation through the client's purchase call; the result is stored with
     *  the same rules as [activate]. */
    suspend fun activateWithToken(code: String, purchaseToken: String): ActivationResult {
        // Only blank codes are rejected here: there is no format check and no trimming.
        if (code.isBlank()) return ActivationFailure.InvalidUuid
        val token = tokenProvider().orEmpty()
        return api.playPurchase(code, purchaseToken, token).also { result ->
            if (result is ActivationSuccess) {
                if (!storeActivation(code, result.activation)) {
                    return ActivationError("no expiry in activation response", ErrorKind.SERVER)
                }
                store.putBoolean(KEY_NO_TRIAL, false)
                statusFlow.value = currentState()
            }
        }
    }

    /** Stores an activation; returns false when the response has no usable expiry.
     *  A different code with a known month count is appended after the current
     *  paid time; otherwise the later of the stored and the server expiry is kept. */
    fun storeActivation(
        code: String,
        activation: LicenseActivation,
    ): Boolean {
        val baseExpiry = parseExpiryMillis(activation.expiresAt) ?: return false
        val currentExpiry = store.getLong(KEY_EXPIRES_AT, 0L)
        val sameCode = store.getString(KEY_CODE) == code
        val months = activation.months
        val trustedNow = trustedNowMillis()
        // For the same code or an unknown month count, the later expiry is kept, so a re-check
        // never shortens paid time.
        val expiry = if (sameCode || months <= 0) {
            maxOf(baseExpiry, currentExpiry)
        } else {
            // Months are added in UTC from the later of now and the stored expiry. A 31st plus one
            // month lands on the last day of a shorter month.
            val start = maxOf(trustedNow, currentExpiry)
            Instant.fromEpochMilliseconds(start)
                .plus(months, DateTimeUnit.MONTH, TimeZone.UTC)
                .toEpochMilliseconds()
        }
        store.putString(KEY_CODE, code)
        store.putLong(KEY_EXPIRES_AT, expiry)
        // Records the confirmation time, which restarts the re-check interval.
        store.putLong(KEY_LAST_VERIFIED_MS, trustedNowMillis())
        return true
    }

    companion object {
        /** dd.MM.yyyy in the system time zone (LicenseDateFormat.kt). */
        fun formatEpochDate(epochMillis: Long): String = com.tortara.app.licensing.formatEpochDate(epochMillis)

        private const val KEY_CODE = "lic_code"
        private const val KEY_EXPIRES_AT = "lic_expires_ms"
        private const val KEY_TRIAL_ENDS_AT = "lic_trial_ends_ms"
        private const val KEY_NO_TRIAL = "lic_no_trial"
        private const val KEY_TRIAL_DAYS = "lic_trial_days"
        private const val KEY_LANDING_URL = "lic_landing_url"
        private const val KEY_LAST_VERIFIED_MS = "lic_last_check_ms"
        private const val DEFAULT_TRIAL_DAYS = 3

        // Minimum time between online re-checks of an active code.
        private const val VERIFY_INTERVAL_MS = 72L * 3_600 * 1_000
        // Upper bound of the random delay added to the re-check interval.
        private const val VERIFY_JITTER_MS = 12L * 3_600 * 1_000
        const val KEY_MAX_SEEN_MS = "lic_max_seen_ms" // clock-rollback high-water

        fun isValidUrl(value: String?): Boolean {
            val trimmed = value?.trim().orEmpty()
            if (trimmed.isBlank()) return false
            val lower = trimmed.lowercase()
            // The scheme check is case-insensitive and only http and https pass.
            if (!lower.startsWith("https://") && !lower.startsWith("http://")) return false
            // The part after the scheme, cut at the first '/', '?', '#' and '@',
            // must not be blank: stops "https://" / "https://#frag" from counting.
            val afterScheme = trimmed.substringAfter("://", "")
            val authority = afterScheme
                .substringBefore('/')
                .substringBefore('?')
                .substringBefore('#')
                .substringBefore('@')
            return authority.isNotBlank()
        }

        fun parseExpiryMillis(value: String?): Long? {
            if (value == null) return null
            return try {
                // Anything Instant.parse rejects yields null instead of throwing.
                if (value.isBlank()) null else Instant.parse(value).toEpochMilliseconds()
            } catch (_: Exception) {
                null
            }
        }
    }
}
