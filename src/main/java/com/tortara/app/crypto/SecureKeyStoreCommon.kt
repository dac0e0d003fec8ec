/*
 * Keeps the app's identity keys, lock secret, peer trust pins, counters and profile settings in
 * the SecureKvStore passed in at construction, and reads them back through typed getters and
 * setters. Byte arrays are stored as lowercase hex strings and decoded on each read. The
 * post-quantum key getters return a key only when its decoded length equals a fixed size, so an
 * entry of the wrong size reads as missing. Values kept per user, file or conversation share one
 * flat key space: each key is a fixed prefix followed by the id, and the bulk getters recover the
 * ids by scanning every key for that prefix. Peer pinning stores a key fingerprint and a
 * capability string for each user, and raises a shared changed flag that acceptPeerKey, or a later
 * matching key check, clears.
 */
package com.tortara.app.crypto

import app.media.Base64Codec

/**
 * Holds no state of its own; every value lives in store. The biometricAvailable lambda is called
 * only from isBiometricAvailable, once per call, so its answer is never cached.
 */
open class SecureKeyStoreCommon(
    private val store: com.tortara.app.crypto.SecureKvStore,
    private val biometricAvailable: () -> Boolean,
) {

    /** Сравнение двух массивов за постоянное время (защита от timing-атак) */
    private fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
        // Arrays of different lengths return at once; only the byte loop below runs in time that
        // does not depend on the contents.
        if (a.size != b.size) return false
        var diff = 0
        for (i in a.indices) {
            // OR-ing the XOR of each byte pair keeps any mismatch in diff. For example, [1,2]
            // against [1,3] gives 0, then 0 or (2 xor 3) = 1, so the result is false.
            diff = diff or (a[i].toInt() xor b[i].toInt())
        }
        return diff == 0
    }

    /** Разбирает hex-строку (по два символа на байт) в массив байтов. */
    private fun String.hexToByteArray(): ByteArray {
        // An odd-length value fails here with IllegalStateException, and a non-hex character makes
        // toInt(16) throw NumberFormatException, so every hex-decoding getter throws on such a
        // stored value instead of returning null.
        check(length % 2 == 0) { "Hex string must have even length" }
        // Each two-character chunk is parsed as base 16 and narrowed to a signed byte. For
        // example, "0aff" gives 10 and 255, and 255 becomes -1.
        return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    /** Кодирует байты в hex-строку в нижнем регистре, по два символа на байт. */
    private fun ByteArray.toHexString(): String =
        joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }

    companion object {
        /**
         * cryptoVersion falls back to CRYPTO_VERSION_CLASSIC when nothing is stored. Only the two
         * saveHybrid*KeyPair methods write CRYPTO_VERSION_HYBRID.
         */
        const val CRYPTO_VERSION_CLASSIC = "v1"
        const val CRYPTO_VERSION_HYBRID = "v2"

        // Storage keys
        private const val KEY_USER_ID = "user_id"
        private const val KEY_NICKNAME = "local_nickname"
        private const val KEY_VERIFIED_CONTACTS = "verified_contacts"
        private const val KEY_TOR_ENABLED = "tor_enabled"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_FINGERPRINT = "fingerprint"
        private const val KEY_X25519_PUBLIC = "x25519_public"
        private const val KEY_X25519_PRIVATE = "x25519_private"
        private const val KEY_SECP256K1_PUBLIC = "secp256k1_public"
        private const val KEY_SECP256K1_PRIVATE = "secp256k1_private"
        private const val KEY_KYBER_PUBLIC = "kyber1024_public"
        private const val KEY_KYBER_PRIVATE = "kyber1024_private"
        private const val KEY_DILITHIUM_PUBLIC = "dilithium3_public"
        private const val KEY_DILITHIUM_PRIVATE = "dilithium3_private"
        private const val KEY_DATABASE_PASSPHRASE = "database_passphrase"
        private const val KEY_CRYPTO_VERSION = "crypto_version"
        private const val KEY_BIOMETRIC_ENABLED = "biometric_enabled"
        /**
         * The *_PREFIX keys have an id appended, e.g. "display_name_" + "u1". The bulk getters
         * find these entries by prefix match, so any other key that begins with the same prefix
         * would be picked up as well.
         */
        private const val KEY_DISPLAY_NAMES_PREFIX = "display_name_"
        private const val KEY_FILE_COUNTER_PREFIX = "file_counter_"
        private const val KEY_FILE_KEYS_PREFIX = "file_key_"
        private const val KEY_LOCAL_AVATAR = "local_avatar"
        private const val KEY_LOCAL_BIO = "local_bio"
        private const val KEY_LOCAL_FIRST_NAME = "local_first_name"
        private const val KEY_LOCAL_LAST_NAME = "local_last_name"
        private const val KEY_LOCK_HASH = "app_lock_hash"
        private const val KEY_LOCK_METHOD = "app_lock_method"
        private const val KEY_LOCK_SALT = "app_lock_salt"
        private const val KEY_QUANT_ADDRESS = "local_quant_address"
        private const val KEY_REAUTH_NICK_HASH = "reauth_nick_hash"
        private const val KEY_REAUTH_PWD_HASH = "reauth_pwd_hash"
        private const val KEY_SEQUENCE_PREFIX = "msg_seq_"
    }


    val userId: String? get() = store.getString(KEY_USER_ID)
    fun saveUserId(userId: String) = store.putString(KEY_USER_ID, userId)

    /**
     * X25519 and secp256k1 keys are decoded with no length check, so any even-length hex string
     * comes back as a key.
     */
    val x25519PublicKey: ByteArray? get() = store.getString(KEY_X25519_PUBLIC)?.hexToByteArray()
    val x25519PrivateKey: ByteArray? get() = store.getString(KEY_X25519_PRIVATE)?.hexToByteArray()

    val secp256k1PublicKey: ByteArray? get() = store.getString(KEY_SECP256K1_PUBLIC)?.hexToByteArray()
    val secp256k1PrivateKey: ByteArray? get() = store.getString(KEY_SECP256K1_PRIVATE)?.hexToByteArray()

    fun saveX25519PublicKey(key: ByteArray) = store.putString(KEY_X25519_PUBLIC, key.toHexString())
    fun saveX25519PrivateKey(key: ByteArray) = store.putString(KEY_X25519_PRIVATE, key.toHexString())
    fun saveSecp256k1PublicKey(key: ByteArray) = store.putString(KEY_SECP256K1_PUBLIC, key.toHexString())
    fun saveSecp256k1PrivateKey(key: ByteArray) = store.putString(KEY_SECP256K1_PRIVATE, key.toHexString())

    /**
     * The public key must decode to exactly 1568 bytes and the private key to 64; otherwise the
     * getter returns null. Saving does not check length, so a key of another size is written but
     * reads back as null.
     */
    val kyberPublicKey: ByteArray?
        get() {
            val hex = store.getString(KEY_KYBER_PUBLIC) ?: return null
            val bytes = hex.hexToByteArray() ?: return null
            return if (bytes.size == 1568) bytes else null
        }
    val kyberPrivateKey: ByteArray?
        get() {
            val hex = store.getString(KEY_KYBER_PRIVATE) ?: return null
            val bytes = hex.hexToByteArray() ?: return null
            return if (bytes.size == 64) bytes else null
        }
    fun saveKyberPublicKey(key: ByteArray) = store.putString(KEY_KYBER_PUBLIC, key.toHexString())
    fun saveKyberPrivateKey(key: ByteArray) = store.putString(KEY_KYBER_PRIVATE, key.toHexString())

    /**
     * The same rule as the Kyber getters, with 1952 bytes for the public key and 32 for the
     * private key.
     */
    val dilithiumPublicKey: ByteArray?
        get() {
            val hex = store.getString(KEY_DILITHIUM_PUBLIC) ?: return null
            val bytes = hex.hexToByteArray() ?: return null
            return if (bytes.size == 1952) bytes else null
        }
    val dilithiumPrivateKey: ByteArray?
        get() {
            val hex = store.getString(KEY_DILITHIUM_PRIVATE) ?: return null
            val bytes = hex.hexToByteArray() ?: return null
            return if (bytes.size == 32) bytes else null
        }
    fun saveDilithiumPublicKey(key: ByteArray) = store.putString(KEY_DILITHIUM_PUBLIC, key.toHexString())
    fun saveDilithiumPrivateKey(key: ByteArray) = store.putString(KEY_DILITHIUM_PRIVATE, key.toHexString())

    /**
     * Writes the four key entries and then the version as separate store calls. If a write in
     * between fails, some keys may be updated while the version is not.
     */
    fun saveHybridSignatureKeyPair(keyPair: HybridSignature.HybridKeyPair) {
        saveSecp256k1PrivateKey(keyPair.privateKey.secp256k1)
        saveSecp256k1PublicKey(keyPair.publicKey.secp256k1)
        saveDilithiumPrivateKey(keyPair.privateKey.dilithium)
        saveDilithiumPublicKey(keyPair.publicKey.dilithium)
        store.putString(KEY_CRYPTO_VERSION, CRYPTO_VERSION_HYBRID)
    }

    /**
     * Sets the same version flag as saveHybridSignatureKeyPair, so saving either pair alone is
     * enough to mark the version hybrid.
     */
    fun saveHybridExchangeKeyPair(keyPair: HybridKeyExchange.HybridKeyPair) {
        saveX25519PrivateKey(keyPair.privateKey.x25519)
        saveX25519PublicKey(keyPair.publicKey.x25519)
        saveKyberPrivateKey(keyPair.privateKey.kyber)
        saveKyberPublicKey(keyPair.publicKey.kyber)
        store.putString(KEY_CRYPTO_VERSION, CRYPTO_VERSION_HYBRID)
    }

    /** Пара ключей обмена (X25519 + Kyber) или null, если какой-либо ключ отсутствует. */
    fun getHybridExchangeKeyPair(): HybridKeyExchange.HybridKeyPair? {
        // Returns null as soon as any part is missing. Because the Kyber getters check size, a
        // stored Kyber key of the wrong size also makes this return null.
        val x25519Private = x25519PrivateKey ?: return null
        val x25519Public = x25519PublicKey ?: return null
        val kyberPrivate = kyberPrivateKey ?: return null
        val kyberPublic = kyberPublicKey ?: return null
        return HybridKeyExchange.HybridKeyPair(
            HybridKeyExchange.HybridPublicKey(x25519Public, kyberPublic),
            HybridKeyExchange.HybridPrivateKey(x25519Private, kyberPrivate),
        )
    }

    /** Пара ключей подписи (secp256k1 + Dilithium) или null, если какой-либо ключ отсутствует. */
    fun getHybridSignatureKeyPair(): HybridSignature.HybridKeyPair? {
        val secp256k1Private = secp256k1PrivateKey ?: return null
        val secp256k1Public = secp256k1PublicKey ?: return null
        val dilithiumPrivate = dilithiumPrivateKey ?: return null
        val dilithiumPublic = dilithiumPublicKey ?: return null
        return HybridSignature.HybridKeyPair(
            HybridSignature.HybridPublicKey(secp256k1Public, dilithiumPublic),
            HybridSignature.HybridPrivateKey(secp256k1Private, dilithiumPrivate),
        )
    }

    /**
     * Reads the raw version string. isHybridCryptoEnabled is the combined check that also requires
     * the keys.
     */
    val cryptoVersion: String get() = store.getString(KEY_CRYPTO_VERSION) ?: CRYPTO_VERSION_CLASSIC

    /**
     * Checks only the Kyber and Dilithium entries, through their size-checking getters. The X25519
     * and secp256k1 keys are not part of this test.
     */
    fun hasHybridKeys(): Boolean =
        kyberPrivateKey != null && kyberPublicKey != null &&
        dilithiumPrivateKey != null && dilithiumPublicKey != null

    /**
     * True если хранится хотя бы один PQ-ключ, размер которого отличается
     * от ожидаемого: такие ключи пора перегенерировать.
     */
    fun hasStalePqKeyFormats(): Boolean {
        // A missing entry counts as not stale. Only a present entry that decodes to a length other
        // than expected counts as stale, e.g. a 100-byte Kyber private key. When this returns
        // true, hasHybridKeys is false for the same data.
        fun stale(key: String, expected: Int): Boolean {
            val hex = store.getString(key) ?: return false
            return hex.hexToByteArray()?.let { it.size != expected } ?: false
        }
        return stale(KEY_KYBER_PRIVATE, 64) ||
            stale(KEY_KYBER_PUBLIC, 1568) ||
            stale(KEY_DILITHIUM_PRIVATE, 32) ||
            stale(KEY_DILITHIUM_PUBLIC, 1952)
    }
    /**
     * Version "v2" alone is not enough. An entry missing or of the wrong size turns this false
     * even after a hybrid save.
     */
    val isHybridCryptoEnabled: Boolean get() = cryptoVersion == CRYPTO_VERSION_HYBRID && hasHybridKeys()

    /**
     * When the flag was never written, ratchet defaults to enabled (true).
     */
    val isRatchetEnabled: Boolean get() = store.getBoolean("ratchet_v3_enabled", true)
    fun setRatchetEnabled(value: Boolean) = store.putBoolean("ratchet_v3_enabled", value)

    fun getRendezvousCursor(rid: String): Long = store.getLong("rdv_cursor_$rid", 0L)
    /**
     * The cursor only moves forward. With 10 stored, setting 7 is ignored and setting 12 stores
     * 12. Equal values are not rewritten.
     */
    fun setRendezvousCursor(rid: String, value: Long) { if (value > store.getLong("rdv_cursor_$rid", 0L)) store.putLong("rdv_cursor_$rid", value) }

    fun isTorEnabled(): Boolean = store.getBoolean(KEY_TOR_ENABLED, false)

    fun setTorEnabled(enabled: Boolean) = store.putBoolean(KEY_TOR_ENABLED, enabled)

    fun setAnonymousMode(enabled: Boolean) = store.putBoolean("anonymous_mode", enabled)

    fun isAnonymousMode(): Boolean = store.getBoolean("anonymous_mode", false)

    /**
     * Read, modify and write back the whole set. Adding an id that is already present leaves the
     * set unchanged. Two callers running at once can lose one of their updates.
     */
    fun addBlockedLocal(userId: String) {
        val set = getBlockedLocal().toMutableSet()
        set += userId
        store.putStringSet("blocked_users", set)
    }

    /**
     * Removing an id that is not in the set still rewrites the set unchanged.
     */
    fun removeBlockedLocal(userId: String) {
        val set = getBlockedLocal().toMutableSet()
        set -= userId
        store.putStringSet("blocked_users", set)
    }

    fun isBlockedLocal(userId: String): Boolean = userId in getBlockedLocal()

    /**
     * A missing set reads as empty, so isBlockedLocal is false for everyone until something is
     * added.
     */
    fun getBlockedLocal(): Set<String> = store.getStringSet("blocked_users").orEmpty()

    // === File Transfer Keys ===

    fun saveFileKey(fileId: String, key: ByteArray) {
        // Each file key lives under "file_key_" + fileId as hex. Saving with the same fileId
        // replaces the earlier key.
        store.putString(KEY_FILE_KEYS_PREFIX + fileId, key.toHexString())
    }

    fun getFileKey(fileId: String): ByteArray? =
        store.getString(KEY_FILE_KEYS_PREFIX + fileId)?.hexToByteArray()

    fun removeFileKey(fileId: String) {
        store.remove(KEY_FILE_KEYS_PREFIX + fileId)
    }

    // === File Number Counter ===

    fun getFileNumberCounter(conversationId: String): Int =
        store.getInt(KEY_FILE_COUNTER_PREFIX + conversationId, 0)

    /**
     * Stores the given value as it is; any incrementing is up to the caller. A conversation never
     * saved reads as 0.
     */
    fun saveFileNumberCounter(conversationId: String, value: Int) {
        store.putInt(KEY_FILE_COUNTER_PREFIX + conversationId, value)
    }

    // === Sequence Number Counter ===

    fun getSequenceNumber(recipientId: String): Int =
        store.getInt(KEY_SEQUENCE_PREFIX + recipientId, 0)

    /**
     * Same contract as the file counter, per recipient: the value is overwritten, and an unknown
     * recipient reads as 0.
     */
    fun saveSequenceNumber(recipientId: String, value: Int) {
        store.putInt(KEY_SEQUENCE_PREFIX + recipientId, value)
    }

    // === Bulk getters ===

    fun getAllFileNumberCounters(): Map<String, Int> {
        val result = mutableMapOf<String, Int>()
        // Scans every key in the store, so the cost grows with the total number of entries, not
        // with the number of counters.
        for (key in store.allKeys()) {
            if (key.startsWith(KEY_FILE_COUNTER_PREFIX)) {
                val conversationId = key.removePrefix(KEY_FILE_COUNTER_PREFIX)
                result[conversationId] = store.getInt(key, 0)
            }
        }
        return result
    }

    fun getAllSequenceNumbers(): Map<String, Int> {
        val result = mutableMapOf<String, Int>()
        for (key in store.allKeys()) {
            if (key.startsWith(KEY_SEQUENCE_PREFIX)) {
                val recipientId = key.removePrefix(KEY_SEQUENCE_PREFIX)
                result[recipientId] = store.getInt(key, 0)
            }
        }
        return result
    }

    fun getAllUserDisplayNames(): Map<String, String> {
        val result = mutableMapOf<String, String>()
        for (key in store.allKeys()) {
            if (key.startsWith(KEY_DISPLAY_NAMES_PREFIX)) {
                val userId = key.removePrefix(KEY_DISPLAY_NAMES_PREFIX)
                // Entries whose string value is null are skipped by continue and never land in the
                // map.
                result[userId] = store.getString(key) ?: continue
            }
        }
        return result
    }

    fun getUserDisplayName(userId: String): String? {
        return store.getString(KEY_DISPLAY_NAMES_PREFIX + userId)
    }

    /**
     * Overwrites any earlier name. An empty string is stored as it is, unlike the setOrRemove
     * fields.
     */
    fun saveUserDisplayName(userId: String, displayName: String) {
        store.putString(KEY_DISPLAY_NAMES_PREFIX + userId, displayName)
    }

    fun saveQuantAddress(address: String) { store.putString(KEY_QUANT_ADDRESS, address) }
    fun getQuantAddress(): String? = store.getString(KEY_QUANT_ADDRESS)
    fun clearQuantAddress() { store.remove(KEY_QUANT_ADDRESS) }

    // === Re-auth credential ===

    fun saveReauthCredential(nicknameHash: String, passwordHash: String) {
        // Two separate writes. hasReauthCredential is true only when both entries exist.
        store.putString(KEY_REAUTH_NICK_HASH, nicknameHash)
        store.putString(KEY_REAUTH_PWD_HASH, passwordHash)
    }

    fun getReauthNicknameHash(): String? = store.getString(KEY_REAUTH_NICK_HASH)
    fun getReauthPasswordHash(): String? = store.getString(KEY_REAUTH_PWD_HASH)

    fun hasReauthCredential(): Boolean =
        store.getString(KEY_REAUTH_NICK_HASH) != null && store.getString(KEY_REAUTH_PWD_HASH) != null

    fun clearReauthCredential() {
        store.remove(KEY_REAUTH_NICK_HASH)
        store.remove(KEY_REAUTH_PWD_HASH)
    }

    fun getNickname(): String? = store.getString(KEY_NICKNAME)
    fun saveNickname(nickname: String) = store.putString(KEY_NICKNAME, nickname)
    fun clearNickname() { store.remove(KEY_NICKNAME) }

    /**
     * Имя/фамилия/описание/аватар — локальные настройки. null или пустая
     * (из одних пробелов) строка удаляет ключ.
     */
    fun setLocalFirstName(value: String?) = setOrRemove(KEY_LOCAL_FIRST_NAME, value)
    /**
     * Reads back exactly what setLocalFirstName stored; an untrimmed value such as " Ann " is kept
     * with its spaces.
     */
    fun getLocalFirstName(): String? = store.getString(KEY_LOCAL_FIRST_NAME)

    fun setLocalLastName(value: String?) = setOrRemove(KEY_LOCAL_LAST_NAME, value)
    fun getLocalLastName(): String? = store.getString(KEY_LOCAL_LAST_NAME)

    fun setLocalBio(value: String?) = setOrRemove(KEY_LOCAL_BIO, value)
    fun getLocalBio(): String? = store.getString(KEY_LOCAL_BIO)

    fun setLocalAvatar(value: String?) = setOrRemove(KEY_LOCAL_AVATAR, value)
    fun getLocalAvatar(): String? = store.getString(KEY_LOCAL_AVATAR)

    private fun setOrRemove(key: String, value: String?) {
        // A null, empty or all-whitespace value deletes the key, e.g. "   " removes it. Any other
        // value is written as given, without trimming.
        if (value.isNullOrBlank()) store.remove(key) else store.putString(key, value)
    }

    fun getAuthToken(): String? = store.getString(KEY_AUTH_TOKEN)
    fun saveAuthToken(token: String) = store.putString(KEY_AUTH_TOKEN, token)
    fun clearAuthToken() { store.remove(KEY_AUTH_TOKEN) }

    // Callers read these values both as properties and through getter calls: each form stands
    // beside the other under its own JVM name.
    @JvmName("userIdValue") fun getUserId(): String? = userId
    /**
     * Each property such as x25519PublicKey already owns the JVM getter name getX25519PublicKey,
     * so the matching function gets the *Value name.
     */
    @JvmName("x25519PublicKeyValue") fun getX25519PublicKey(): ByteArray? = x25519PublicKey
    @JvmName("x25519PrivateKeyValue") fun getX25519PrivateKey(): ByteArray? = x25519PrivateKey
    @JvmName("secp256k1PublicKeyValue") fun getSecp256k1PublicKey(): ByteArray? = secp256k1PublicKey
    @JvmName("secp256k1PrivateKeyValue") fun getSecp256k1PrivateKey(): ByteArray? = secp256k1PrivateKey
    @JvmName("kyberPublicKeyValue") fun getKyberPublicKey(): ByteArray? = kyberPublicKey
    @JvmName("kyberPrivateKeyValue") fun getKyberPrivateKey(): ByteArray? = kyberPrivateKey
    @JvmName("dilithiumPublicKeyValue") fun getDilithiumPublicKey(): ByteArray? = dilithiumPublicKey
    @JvmName("dilithiumPrivateKeyValue") fun getDilithiumPrivateKey(): ByteArray? = dilithiumPrivateKey
    /**
     * Here the functions keep the get* JVM names, so the property getters are renamed instead.
     */
    val authToken: String? @JvmName("authTokenValue") get() = getAuthToken()
    val nickname: String? @JvmName("nicknameValue") get() = getNickname()
    val fcmToken: String? @JvmName("fcmTokenValue") get() = getFcmToken()
    val altPushToken: String? @JvmName("altPushTokenValue") get() = getAltPushToken()

    /** The key-transparency log key pinned on first successful check. */
    fun getKtPinnedPublicKey(): String? = store.getString("kt_pinned_public_key")
    /**
     * Overwrites any earlier pin without checking it; keeping the first pin is left to the caller.
     */
    fun setKtPinnedPublicKey(publicKey: String) = store.putString("kt_pinned_public_key", publicKey)

    /**
     * Stored as hex like the keys. clearAll keeps this entry.
     */
    fun getDatabasePassphrase(): ByteArray? = store.getString(KEY_DATABASE_PASSPHRASE)?.hexToByteArray()
    fun saveDatabasePassphrase(passphrase: ByteArray) = store.putString(KEY_DATABASE_PASSPHRASE, passphrase.toHexString())

    // === AMF keys ===

    fun getAmfPrivateKey(): ByteArray? = store.getString("amf_private")?.hexToByteArray()
    /**
     * Same hex round trip as the other keys, with no length check.
     */
    fun getAmfPublicKey(): ByteArray? = store.getString("amf_public")?.hexToByteArray()
    fun saveAmfPrivateKey(key: ByteArray) = store.putString("amf_private", key.toHexString())
    fun saveAmfPublicKey(key: ByteArray) = store.putString("amf_public", key.toHexString())

    fun saveVerifiedContact(userId: String, fingerprint: String) {
        val current = getVerifiedContacts().toMutableMap()
        current[userId] = fingerprint
        // Serialized as "id:fp;id:fp". The whole map is rewritten on each save, and an existing id
        // gets its fingerprint replaced.
        store.putString(KEY_VERIFIED_CONTACTS, current.entries.joinToString(";") { "${it.key}:${it.value}" })
    }

    /**
     * False for an unknown id as well as for a different fingerprint.
     */
    fun isContactVerified(userId: String, fingerprint: String): Boolean =
        getVerifiedContacts()[userId] == fingerprint

    fun getVerifiedContacts(): Map<String, String> {
        val stored = store.getString(KEY_VERIFIED_CONTACTS) ?: return emptyMap()
        // Segments with no ':' are dropped. The destructuring takes only the first two ':' parts,
        // so text after a second ':' is ignored. A repeated id keeps its last value.
        return stored.split(";").filter { it.contains(":") }
            .associate { val (id, fp) = it.split(":"); id to fp }
    }

    fun clearAll() {
        // Database passphrase переживает очистку хранилища
        val savedPassphrase = store.getString(KEY_DATABASE_PASSPHRASE)
        store.clear()
        // Written back only if it existed, so a store that had no passphrase stays empty.
        savedPassphrase?.let { store.putString(KEY_DATABASE_PASSPHRASE, it) }
    }

    // === PIN / Biometric ===

    fun saveFingerprint(fingerprint: String) {
        // A plain string stored under "fingerprint", separate from the peer key fingerprints kept
        // under "peer_key_fp_*".
        store.putString(KEY_FINGERPRINT, fingerprint)
    }

    fun getFingerprint(): String? = store.getString(KEY_FINGERPRINT)

    fun setBiometricEnabled(enabled: Boolean) {
        store.putBoolean("biometric_enabled", enabled)
    }

    /**
     * Defaults to false when never set. isAppLockEnabled also reads this flag.
     */
    fun isBiometricEnabled(): Boolean = store.getBoolean("biometric_enabled", false)

    /** Блокировка включена, если задан метод блокировки или включена биометрия. */
    fun isAppLockEnabled(): Boolean = getLockMethod().isNotEmpty() || isBiometricEnabled()

    /**
     * Сохранить секрет блокировки как PBKDF2-хеш с солью.
     * Само значение не сохраняется.
     */
    fun setLockSecret(method: String, secret: String) {
        // The salt is 16 bytes. PBKDF2 runs 100,000 iterations and yields 32 bytes, stored as 64
        // hex characters.
        val salt = HashUtils.generateSalt(16)
        val hash = HashUtils.pbkdf2(
            secret,
            salt,
            100_000,
            32
        )
        // The method, salt and hash are three separate writes. verifyLockSecret needs both the
        // salt and the hash.
        store.putString(KEY_LOCK_METHOD, method)
        store.putString(KEY_LOCK_SALT, salt.toHexString())
        store.putString(KEY_LOCK_HASH, hash.toHexString())
    }

    /** Проверить введённый секрет против сохранённого хеша (constant-time). */
    fun verifyLockSecret(secret: String): Boolean {
        // With no salt or hash stored, for example after setLockMethodBiometric alone or
        // clearAppLock, every secret is rejected.
        val saltHex = store.getString(KEY_LOCK_SALT) ?: return false
        val stored = store.getString(KEY_LOCK_HASH) ?: return false
        // The salt, iteration count and length must match setLockSecret exactly, or the same
        // secret yields a different hash.
        val salt = saltHex.hexToByteArray()
        val computed = HashUtils.pbkdf2(
            secret,
            salt,
            100_000,
            32
        ).toHexString()
        // Compares the hex text of the two hashes, not the raw bytes. Both sides come from
        // toHexString, so a correct secret gives equal strings.
        return constantTimeEquals(computed.encodeToByteArray(), stored.encodeToByteArray())
    }

    /**
     * Sets only the method. Any salt and hash from an earlier setLockSecret stay in place.
     */
    fun setLockMethodBiometric() {
        store.putString(KEY_LOCK_METHOD, "biometric")
    }

    /**
     * An empty string means no method, which is what isAppLockEnabled tests for.
     */
    fun getLockMethod(): String = store.getString(KEY_LOCK_METHOD) ?: ""

    /**
     * Removes the method, salt and hash. The biometric_enabled flag is kept, so isAppLockEnabled
     * can still be true.
     */
    fun clearAppLock() {
        store.remove(KEY_LOCK_METHOD)
        store.remove(KEY_LOCK_SALT)
        store.remove(KEY_LOCK_HASH)
    }

    fun isBiometricAvailable(): Boolean = biometricAvailable.invoke()

    /** FCM token. */
    fun getFcmToken(): String? = store.getString("fcm_token")
    /**
     * Overwrites without comparing to the earlier value. The fcmToken property reads through
     * getFcmToken.
     */
    fun setFcmToken(token: String) = store.putString("fcm_token", token)

    /** Альтернативный push-токен; хранится отдельно от [getFcmToken]. */
    fun getAltPushToken(): String? = store.getString("alt_push_token")
    /**
     * Kept under its own key, so setting it does not touch the FCM token.
     */
    fun setAltPushToken(token: String) = store.putString("alt_push_token", token)

    // ─── Peer key pinning ───
    // Отпечаток публичных ключей собеседника закрепляется локально; при
    // несовпадении pin не перезаписывается, а пир помечается как изменённый.

    private fun peerKeyFingerprint(secp256k1PublicKey: ByteArray, x25519PublicKey: ByteArray): String =
        RustCore.sha256(secp256k1PublicKey + x25519PublicKey).toHexString()

    /**
     * Сверяет ключи с закреплённым pin'ом и возвращает вердикт.
     * При `CHANGED` пир помечается как изменённый, но pin НЕ перезаписывается.
     */
    fun checkAndPinPeerKey(
        userId: String,
        secp256k1: ByteArray,
        x25519: ByteArray,
    ): PeerKeyTrust {
        // The fingerprint is RustCore.sha256 over the secp256k1 key followed by the X25519 key, as
        // hex. Swapping the argument order would change every pin.
        val newFp = peerKeyFingerprint(secp256k1, x25519)
        // The pin and the peer_key_changed_ flag are both keyed by userId; acceptPeerKey and
        // isPeerKeyChanged use the same names.
        val key = "peer_key_fp_$userId"
        val existing = store.getString(key)
        return when {
            // The first key seen for a user is pinned as it is, with nothing to compare it
            // against.
            existing == null -> {
                store.putString(key, newFp)
                PeerKeyTrust.FIRST_USE
            }
            existing == newFp -> {
                // A match clears the changed flag, including one raised by
                // checkAndPinPeerCryptoCaps, so a downgrade flag does not survive the next
                // matching key check.
                if (store.contains("peer_key_changed_$userId")) {
                    store.remove("peer_key_changed_$userId")
                }
                PeerKeyTrust.VERIFIED
            }
            else -> {
                // Новые ключи закрепляются только через [acceptPeerKey].
                store.putBoolean("peer_key_changed_$userId", true)
                // The earlier pin stays in place, so every later call with the new keys returns
                // CHANGED again until acceptPeerKey runs.
                PeerKeyTrust.CHANGED
            }
        }
    }

    /** Закрепляет новый pin ключей пира. */
    fun acceptPeerKey(
        userId: String,
        secp256k1: ByteArray,
        x25519: ByteArray,
    ) {
        // Computed the same way as in checkAndPinPeerKey, so a later check with these same keys
        // returns VERIFIED.
        val newFp = peerKeyFingerprint(secp256k1, x25519)
        store.putString("peer_key_fp_$userId", newFp)
        // The pinned capabilities are also removed below, so the next checkAndPinPeerCryptoCaps
        // call treats the peer as new and pins whatever it reports.
        store.remove("peer_key_changed_$userId")
        // Закреплённые capability пира сбрасываются вместе со сменой ключей.
        store.remove("peer_caps_$userId")
    }

    /** Флаг «ключи собеседника сменились, но ещё не приняты». */
    fun isPeerKeyChanged(userId: String): Boolean =
        store.getBoolean("peer_key_changed_$userId", false)

    /**
     * Raises the same flag that checkAndPinPeerKey and the capability check set, and that
     * acceptPeerKey clears.
     */
    fun markPeerKeyChanged(userId: String) =
        store.putBoolean("peer_key_changed_$userId", true)

    // ─── Cap-pin ───
    // Закреплённые capability пира; понижение capability считается downgrade.

    /**
     * Сверить заявленные capability с закреплённым pin'ом. Возвращает true и
     * помечает пира как изменённого, если capability ПОНИЗИЛИСЬ. Иначе
     * возвращает false и закрепляет объединение прежних и новых capability.
     */
    fun checkAndPinPeerCryptoCaps(
        userId: String,
        ratchet: Boolean,
        hasKyberKey: Boolean,
    ): Boolean {
        // null means no capabilities were ever pinned. A pinned empty string is not null: it reads
        // as both capabilities false.
        val prior = getPinnedPeerCryptoCaps(userId)
        if (prior == null) {
            store.putString(
                "peer_caps_$userId",
                buildString {
                    // The pin is encoded as 'r' for ratchet and 'k' for Kyber, in that order, e.g.
                    // "rk", "r", "k" or "".
                    if (ratchet) append('r')
                    if (hasKyberKey) append('k')
                },
            )
            return false
        }
        // A downgrade means a capability that was pinned is now reported missing. With "rk"
        // pinned, a call with hasKyberKey = false is a downgrade.
        val downgrade =
            (prior.ratchetCapable && !ratchet) || (prior.hasKyberKey && !hasKyberKey)
        // Sets the same changed flag as a key mismatch, so isPeerKeyChanged reports both kinds of
        // event.
        if (downgrade) {
            // Pin не меняется, флаг лишь фиксирует событие.
            store.putBoolean("peer_key_changed_$userId", true)
            return true
        }
        // The pin only grows. With "r" pinned and a report of Kyber only, ratchet comes out as a
        // downgrade above; with "r" pinned and a report of both, the pin becomes "rk".
        val pinRatchet = prior.ratchetCapable || ratchet
        val pinKyber = prior.hasKyberKey || hasKyberKey
        store.putString(
            "peer_caps_$userId",
            buildString {
                if (pinRatchet) append('r')
                if (pinKyber) append('k')
            },
        )
        return false
    }

    /** Закреплённые capability пира (null — пир ещё не встречен). */
    fun getPinnedPeerCryptoCaps(userId: String): PeerCryptoCaps? {
        // Only the presence of 'r' and 'k' is tested, so their order and any other characters in
        // the string make no difference.
        val s = store.getString("peer_caps_$userId") ?: return null
        return PeerCryptoCaps(
            ratchetCapable = 'r' in s,
            hasKyberKey = 'k' in s,
        )
    }

    // === MLS state ===

    /** Сохранённое состояние MLS по ключу, или null если его нет. */
    fun getMlsState(key: String): ByteArray? =
        store.getString("mls_$key")
            ?.let { Base64Codec.decode(it) }

    /**
     * The blob is stored as Base64 text under "mls_" + key. getMlsState decodes it with the same
     * codec.
     */
    fun setMlsState(key: String, blob: ByteArray) {
        store.putString("mls_$key", Base64Codec.encode(blob))
    }

    fun removeMlsState(key: String) {
        store.remove("mls_$key")
    }

}
