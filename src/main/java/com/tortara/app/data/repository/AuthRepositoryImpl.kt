/*
 * Manages the account lifecycle against the auth and user APIs: registering with locally generated
 * classical and post-quantum key pairs, logging in, silent and password re-authentication, token
 * validation, session restore and logout with a local wipe. Successful paths write tokens, ids,
 * keys and re-auth hashes into secureKeyStorage and publish a CurrentUser into one state flow,
 * which backs both currentUser and isLoggedIn. Login and password re-auth must fetch the per-user
 * salt before hashing, because a "v2." prefix on it selects 600,000 PBKDF2 iterations instead of
 * 100,000. Construction and restoreSession show a stored session at once, then refresh the profile
 * and republish public keys on a background IO scope. Most network and server failures come back
 * as AuthResult.Error values rather than thrown exceptions.
 */
package com.tortara.app.data.repository

import app.media.Base64Codec
import com.tortara.app.crypto.Dilithium3
import com.tortara.app.crypto.HashUtils
import com.tortara.app.crypto.HybridKeyExchange
import com.tortara.app.crypto.HybridSignature
import com.tortara.app.crypto.InboxReadCapability
import com.tortara.app.crypto.Kyber1024
import com.tortara.app.crypto.RatchetStorageCommon
import com.tortara.app.crypto.Secp256k1
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.crypto.X25519
import com.tortara.app.data.remote.api.AuthApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.dto.GetSaltRequestDto
import com.tortara.app.data.remote.dto.LoginRequestDto
import com.tortara.app.data.remote.dto.RegisterRequestDto
import com.tortara.app.data.remote.dto.RepublishKeysRequestDto
import com.tortara.app.domain.model.AuthResult
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.domain.model.LoginResponse
import com.tortara.app.domain.model.RegisterResponse
import com.tortara.app.domain.repository.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * ratchetStorage and localWiper are used only by the logout wipe; secureKeyStorage is internal, so
 * other code in the module can reach the same store this class writes to.
 */
class AuthRepositoryImpl constructor(
    private val authApi: AuthApi,
    private val userApi: UserApi,
    internal val secureKeyStorage: SecureKeyStoreCommon,
    private val ratchetStorage: RatchetStorageCommon,
    private val localWiper: LocalDataWiper,
) : AuthRepository {

    /**
     * In-memory session user; null means no user is loaded. It is set by init, register, login,
     * getCurrentUser and restoreSession, and cleared only by clearSession.
     */
    private val _currentUser = MutableStateFlow<CurrentUser?>(null)
    /**
     * SupervisorJob keeps one failing launched child from cancelling the scope or its other
     * children.
     */
    private val refreshScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The token lookup runs only when _currentUser emits, so it reflects storage at that moment; a
     * null user with a stored token still maps to true.
     */
    override val isLoggedIn: Flow<Boolean> = _currentUser.map { user ->
        // A stored token also counts as logged in.
        user != null || secureKeyStorage.getAuthToken() != null
    }
    /**
     * Exposes the same state flow under the read-only Flow type, so callers cannot set it.
     */
    override val currentUser: Flow<CurrentUser?> = _currentUser

    init {
        // Seed the current user from local storage so a stored session is
        // visible immediately.
        val token = secureKeyStorage.getAuthToken()
        val userId = secureKeyStorage.getUserId()
        val nickname = secureKeyStorage.getNickname()
        // A session is seeded only when both token and user id are stored; a missing nickname
        // becomes "".
        if (token != null && userId != null) {
            // Key fields start empty and are filled only when getCurrentUser replaces this
            // placeholder.
            _currentUser.value = CurrentUser(
                id = userId,
                nickname = nickname ?: "",
                email = "",
                publicKey = "",
                x25519PublicKey = "",
                fingerprint = secureKeyStorage.getFingerprint() ?: "",
                quantAddress = secureKeyStorage.getQuantAddress(),
            )
            // Refresh the profile and republish public keys in the
            // background. Errors are swallowed.
            refreshScope.launch {
                // Each call has its own runCatching, so the republish still runs if the profile
                // refresh throws; the refresh runs first so the placeholder is replaced as early
                // as possible.
                runCatching { getCurrentUser() }
                runCatching { republishPublicKeys() }
            }
        }
    }

    /**
     * Read from storage on every access, so it sees tokens saved by login, reauthenticate or
     * refreshToken without any caching here.
     */
    override val authToken: String? get() = secureKeyStorage.getAuthToken()

    override suspend fun register(
        identifier: String,
        nickname: String,
        keyPassword: String,
        anonymousMode: Boolean
    ): AuthResult<RegisterResponse> {
        // Any exception, from key generation, hashing or the network, turns into AuthResult.Error;
        // nothing is stored locally in that case.
        return try {
            // Generate fresh keypairs for every call.
            val secp256k1KeyPair = Secp256k1.generateKeyPair()
            val x25519KeyPair = X25519.generateKeyPair()
            val kyberKeyPair = Kyber1024.generateKeyPair()
            val dilithiumKeyPair = Dilithium3.generateKeyPair()

            // Pairs the X25519 keys with the encoded Kyber keys into the key-exchange pair saved
            // below.
            val hybridExchangeKeyPair = HybridKeyExchange.HybridKeyPair(
                publicKey = HybridKeyExchange.HybridPublicKey(
                    x25519 = x25519KeyPair.publicKey,
                    kyber = kyberKeyPair.publicKey.encoded
                ),
                privateKey = HybridKeyExchange.HybridPrivateKey(
                    x25519 = x25519KeyPair.privateKey,
                    kyber = kyberKeyPair.privateKey.encoded
                )
            )

            // Pairs the secp256k1 keys with the encoded Dilithium keys into the signature pair;
            // the fingerprint is taken from its public half.
            val hybridSignatureKeyPair = HybridSignature.HybridKeyPair(
                publicKey = HybridSignature.HybridPublicKey(
                    secp256k1 = secp256k1KeyPair.publicKey,
                    dilithium = dilithiumKeyPair.publicKey.encoded
                ),
                privateKey = HybridSignature.HybridPrivateKey(
                    secp256k1 = secp256k1KeyPair.privateKey,
                    dilithium = dilithiumKeyPair.privateKey.encoded
                )
            )

            val fingerprint = HybridSignature.generateFingerprint(hybridSignatureKeyPair.publicKey)

            // Trimming and lowercasing before SHA-256 makes " Alice " and "alice" hash the same;
            // login and reauthenticateWithPassword use the same normalization, so all three must
            // stay in step.
            val teid = HashUtils.sha256Hex(identifier.trim().lowercase())
            val identityHash = teid
            // A new random salt for each registration; it is sent to the server, which hands it
            // back to login.
            val salt = HashUtils.generateSalt()
            // The 600,000 iterations must match the "v2." marker below; changing one without the
            // other makes login derive a different hash.
            val passwordHash = HashUtils.pbkdf2(keyPassword, salt, 600_000)

            // These map keys are the names login reads back when restoring from the backup;
            // renaming one makes that key silently not restore.
            val privateKeys = mapOf(
                "secp256k1" to secp256k1KeyPair.privateKey,
                "x25519" to x25519KeyPair.privateKey,
                "kyber" to hybridExchangeKeyPair.privateKey.kyber,
                "dilithium" to hybridSignatureKeyPair.privateKey.dilithium
            )
            // The backup is encrypted with the key password, not its hash, so login can decrypt it
            // only with the same password.
            val encryptedBackup = HashUtils.encryptKeyBackup(privateKeys, keyPassword)

            // Anonymous names are "anon_" plus the first 20 of the UUID's 32 hex digits once
            // dashes are removed, 25 characters in all.
            val nickName = if (anonymousMode) {
                "anon_" + UUID.randomUUID().toString().replace("-", "").take(20)
            } else {
                nickname
            }

            // The "v2." salt marker tells login to use 600k iterations;
            // unmarked salts use the legacy 100k.
            val wirePasswordHash = passwordHash.toHex()
            // For salt bytes 0x0a, 0xff this gives "v2.0aff".
            val wireSalt = "v2.${salt.toHex()}"

            // X25519 public keys go out as Base64 and the others as hex; republishPublicKeys sends
            // the same encodings.
            val response = authApi.register(
                RegisterRequestDto(
                    nicknameHash = identityHash,
                    passwordHash = wirePasswordHash,
                    salt = wireSalt,
                    nickname = nickName,
                    publicKey = secp256k1KeyPair.publicKey.toHex(),
                    x25519PublicKey = Base64Codec.encode(x25519KeyPair.publicKey),
                    kyberPublicKey = hybridExchangeKeyPair.publicKey.kyber.toHex(),
                    dilithiumPublicKey = hybridSignatureKeyPair.publicKey.dilithium.toHex(),
                    encryptedKeyBackup = encryptedBackup,
                    cryptoVersion = "v3",
                )
            )

            // body() is read twice; the !! below relies on this null check.
            if (response.isSuccessful && response.body() != null) {
                val authResponse = response.body()!!
                // Save keys to secure storage
                // Keys are stored only once the server accepts the registration.
                secureKeyStorage.saveSecp256k1PrivateKey(secp256k1KeyPair.privateKey)
                secureKeyStorage.saveSecp256k1PublicKey(secp256k1KeyPair.publicKey)
                secureKeyStorage.saveX25519PrivateKey(x25519KeyPair.privateKey)
                secureKeyStorage.saveX25519PublicKey(x25519KeyPair.publicKey)
                secureKeyStorage.saveHybridExchangeKeyPair(hybridExchangeKeyPair)
                secureKeyStorage.saveHybridSignatureKeyPair(hybridSignatureKeyPair)
                secureKeyStorage.saveFingerprint(fingerprint)
                secureKeyStorage.saveAuthToken(authResponse.token)
                secureKeyStorage.saveUserId(authResponse.user.id)
                secureKeyStorage.saveNickname(nickname)
                secureKeyStorage.setAnonymousMode(anonymousMode)
                // Store credentials for silent re-authentication.
                secureKeyStorage.saveReauthCredential(identityHash, passwordHash.toHex())

                val domainUser = authResponse.user.toDomain()
                // Server profile fields are combined with the locally chosen nickname and
                // fingerprint; email is left empty.
                val registeredUser = CurrentUser(
                    id = domainUser.id,
                    nickname = nickname,
                    email = "",
                    firstName = domainUser.firstName,
                    lastName = domainUser.lastName,
                    avatar = domainUser.avatar,
                    bio = domainUser.bio,
                    publicKey = domainUser.publicKey,
                    x25519PublicKey = domainUser.x25519PublicKey,
                    fingerprint = fingerprint,
                    quantAddress = domainUser.quantAddress,
                    createdAt = domainUser.createdAt
                )
                // quantAddress is cached only when the server returns one.
                domainUser.quantAddress?.let { secureKeyStorage.saveQuantAddress(it) }
                _currentUser.value = registeredUser

                AuthResult.Success(
                    RegisterResponse(
                        token = authResponse.token,
                        user = domainUser
                    )
                )
            } else {
                // The server's error body text takes priority over the generic message; code
                // carries the HTTP status.
                AuthResult.Error(
                    message = response.errorBody()?.string() ?: "Registration failed",
                    code = response.code()
                )
            }
        } catch (e: Exception) {
            AuthResult.Error(e.message ?: "Network error")
        }
    }

    override suspend fun login(nn: String, keyPassword: String): AuthResult<LoginResponse> {
        return try {
            // Step 1: Derive deterministic pseudonymous ID
            val identityHash = HashUtils.sha256Hex(nn.trim().lowercase())

            // Step 2: Get per-user salt
            val saltResponse = authApi.getSalt(GetSaltRequestDto(identityHash))
            // A failed or empty salt response returns from inside the try; nothing is stored yet.
            if (!saltResponse.isSuccessful || saltResponse.body() == null) {
                return AuthResult.Error(
                    message = saltResponse.errorBody()?.string() ?: "Login failed",
                    code = saltResponse.code()
                )
            }

            val saltHex = saltResponse.body()!!.salt
            // A "v2." salt uses 600k iterations; otherwise the legacy 100k.
            val isV2Salt = saltHex.startsWith("v2.")
            // For example "v2.0aff" gives 600,000 iterations and salt bytes 0x0a, 0xff, while
            // "0aff" gives 100,000 and the same bytes.
            val pbkdf2Iterations = if (isV2Salt) 600_000 else 100_000
            val salt = if (isV2Salt) {
                hexToBytes(saltHex.removePrefix("v2."))
            } else {
                hexToBytes(saltHex)
            }
            // Matches register's hash only when both password and iteration count match.
            val passwordHash = HashUtils.pbkdf2(keyPassword, salt, pbkdf2Iterations)

            // Step 3: Login with identityHash + passwordHash
            val response = authApi.login(
                LoginRequestDto(
                    nicknameHash = identityHash,
                    passwordHash = passwordHash.toHex()
                )
            )

            if (response.isSuccessful && response.body() != null) {
                val authResponse = response.body()!!

                secureKeyStorage.saveAuthToken(authResponse.token)
                secureKeyStorage.saveUserId(authResponse.user.id)
                // The raw nn argument is stored as the nickname, without the trim and lowercase
                // used for the hash.
                secureKeyStorage.saveNickname(nn)
                // Store credentials for silent re-authentication, in the
                // format `reauthenticate()` sends as-is.
                secureKeyStorage.saveReauthCredential(identityHash, passwordHash.toHex())

                // Restore keys from encrypted backup if local keys are missing
                if (secureKeyStorage.getSecp256k1PrivateKey() == null) {
                    // A null backup skips the restore. Only an absent secp256k1 private key
                    // triggers it, so keys already present are never overwritten here.
                    authResponse.user.encryptedKeyBackup?.let { backup ->
                        try {
                            // A wrong password or corrupt backup throws; the catch below swallows
                            // it and login still succeeds without keys.
                            val keys = HashUtils.decryptKeyBackup(backup, keyPassword)
                            // Classical public keys are derived from the restored private keys,
                            // while the Kyber and Dilithium public keys come from the profile call
                            // below.
                            keys["x25519"]?.let { key ->
                                secureKeyStorage.saveX25519PrivateKey(key)
                                secureKeyStorage.saveX25519PublicKey(X25519.getPublicKey(key))
                            }
                            keys["secp256k1"]?.let { key ->
                                secureKeyStorage.saveSecp256k1PrivateKey(key)
                                secureKeyStorage.saveSecp256k1PublicKey(Secp256k1.getPublicKey(key))
                            }
                            keys["kyber"]?.let { key ->
                                secureKeyStorage.saveKyberPrivateKey(key)
                            }
                            keys["dilithium"]?.let { key ->
                                secureKeyStorage.saveDilithiumPrivateKey(key)
                            }
                            // Also restore PQ public keys from the user profile response
                            runCatching {
                                // Any failure of this profile call is swallowed, and blank key
                                // strings are skipped.
                                val me = userApi.getMe().body()
                                me?.kyberPublicKey?.takeIf { it.isNotBlank() }?.let {
                                    secureKeyStorage.saveKyberPublicKey(hexToBytes(it))
                                }
                                me?.dilithiumPublicKey?.takeIf { it.isNotBlank() }?.let {
                                    secureKeyStorage.saveDilithiumPublicKey(hexToBytes(it))
                                }
                            }
                        } catch (e: Exception) {
                            // Backup could not be decrypted; continue without restoring keys
                        }
                        Unit
                    }
                }

                val domainUser = authResponse.user.toDomain()
                // The fingerprint is computed from the server's publicKey hex on every login, not
                // from local keys.
                val fingerprint = HashUtils.generateFingerprint(hexToBytes(domainUser.publicKey))
                secureKeyStorage.saveFingerprint(fingerprint)

                val loggedInUser = CurrentUser(
                    id = domainUser.id,
                    nickname = nn,
                    email = "",
                    firstName = domainUser.firstName,
                    lastName = domainUser.lastName,
                    avatar = domainUser.avatar,
                    bio = domainUser.bio,
                    publicKey = domainUser.publicKey,
                    x25519PublicKey = domainUser.x25519PublicKey,
                    fingerprint = fingerprint,
                    quantAddress = domainUser.quantAddress,
                    createdAt = domainUser.createdAt
                )
                domainUser.quantAddress?.let { secureKeyStorage.saveQuantAddress(it) }
                _currentUser.value = loggedInUser

                // Republish public keys; failures are ignored.
                runCatching { republishPublicKeys() }

                AuthResult.Success(
                    LoginResponse(
                        token = authResponse.token,
                        user = domainUser
                    )
                )
            } else {
                AuthResult.Error(
                    message = response.errorBody()?.string() ?: "Login failed",
                    code = response.code()
                )
            }
        } catch (e: Exception) {
            AuthResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * Republish the current public keys to the server.
     * Does not require the plaintext key password.
     */
    private suspend fun republishPublicKeys() {
        // Regenerate the post-quantum key pairs when the stored format is
        // stale; best-effort.
        if (secureKeyStorage.hasStalePqKeyFormats()) {
            // Kyber is saved before Dilithium is generated, so if Dilithium generation throws, the
            // new Kyber pair stays stored beside the old Dilithium pair.
            runCatching {
                val newKyber = Kyber1024.generateKeyPair()
                secureKeyStorage.saveKyberPrivateKey(newKyber.privateKey.encoded)
                secureKeyStorage.saveKyberPublicKey(newKyber.publicKey.encoded)
                val newDilithium = Dilithium3.generateKeyPair()
                secureKeyStorage.saveDilithiumPrivateKey(newDilithium.privateKey.encoded)
                secureKeyStorage.saveDilithiumPublicKey(newDilithium.publicKey.encoded)
            }
        }
        // Nothing is published when either classical private key is missing, for example after a
        // login whose backup could not be restored.
        val secp256k1Private = secureKeyStorage.getSecp256k1PrivateKey() ?: return
        val x25519Private = secureKeyStorage.getX25519PrivateKey() ?: return
        // Public keys are derived from the stored private keys, not read back, and encoded as
        // register sends them.
        val secp256k1Public = Secp256k1.getPublicKey(secp256k1Private).toHex()
        val x25519Public = Base64Codec.encode(X25519.getPublicKey(x25519Private))
        // Missing post-quantum public keys are sent as "".
        val kyberPublic = secureKeyStorage.getKyberPublicKey()?.toHex() ?: ""
        val dilithiumPublic = secureKeyStorage.getDilithiumPublicKey()?.toHex() ?: ""
        // Sign the key binding with the stored Dilithium key; empty when
        // no key is stored or signing fails.
        val signingPayload =
            "typex-keybind-v1\n$secp256k1Public\n$x25519Public\n$kyberPublic"
        // Signs the label line followed by the secp256k1, X25519 and Kyber public strings, joined
        // by newlines; the Dilithium public key is not part of the payload. With no Kyber key the
        // payload ends in "\n".
        val keyBinding = secureKeyStorage.getDilithiumPrivateKey()?.let { sk ->
            runCatching {
                Dilithium3.sign(signingPayload.toByteArray(), sk).toHex()
            }.getOrNull()
        } ?: ""
        // Best-effort; failures are ignored.
        runCatching {
            // Read capability derived from the stored X25519 key; empty
            // when it is unavailable.
            val inboxReadCapabilityHex =
                InboxReadCapability.verifyPublicKeyHex(secureKeyStorage.getX25519PrivateKey()).orEmpty()
            // The response is not inspected; exceptions are absorbed by the surrounding
            // runCatching.
            userApi.republishKeys(
                RepublishKeysRequestDto(
                    publicKey = secp256k1Public,
                    x25519PublicKey = x25519Public,
                    kyberPublicKey = kyberPublic,
                    dilithiumPublicKey = dilithiumPublic,
                    keyBindingSig = keyBinding,
                    inboxVerifyPub = inboxReadCapabilityHex
                )
            )
        }
    }

    /**
     * Parses two characters per byte, in either case: "0aff" gives 0x0a, 0xff. An odd length
     * parses the last single character alone, so "abc" gives 0xab, 0x0c; a non-hex character
     * throws NumberFormatException.
     */
    private fun hexToBytes(hex: String): ByteArray {
        return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    /**
     * Lowercase, two digits per byte; masking with 0xFF turns byte -1 into "ff" instead of a
     * negative value, and padding turns 10 into "0a".
     */
    private fun ByteArray.toHex(): String = joinToString("") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }

    /** Reset session state, then wipe persisted crypto, ratchet and local
     *  data. Each wipe step is best-effort.
     */
    private suspend fun wipeLocalData() {
        // The session is cleared first, so the in-memory user and token are gone before the slower
        // storage wipes run.
        clearSession()
        // Each wipe has its own runCatching, so one failing store does not stop the next.
        withContext(Dispatchers.IO) {
            runCatching { secureKeyStorage.clearAll() }
            runCatching { ratchetStorage.clearAll() }
            runCatching { localWiper.wipe() }
        }
    }

    /**
     * Only the token, nickname, quantAddress and in-memory user are cleared; keys, user id,
     * fingerprint and the re-auth hashes remain, so restoreSession then returns false while
     * reauthenticate can still log in.
     */
    override fun clearSession() {
        secureKeyStorage.clearAuthToken()
        secureKeyStorage.clearNickname()
        secureKeyStorage.clearQuantAddress()
        _currentUser.value = null
    }

    /**
     * The server call catches Throwable, so no transport error stops the local wipe; the method
     * returns Success once a wipe completes.
     */
    override suspend fun logout(): AuthResult<Unit> {
        // The server call is best-effort; the local wipe always happens,
        // even if the network call throws.
        try {
            authApi.logout()
        } catch (e: Throwable) {
            // ignored — local wipe must run regardless of transport failures
        }
        try {
            wipeLocalData()
        } catch (e: Exception) {
            // Retry the wipe once on an unexpected failure.
            wipeLocalData()
        }
        return AuthResult.Success(Unit)
    }

    override suspend fun refreshToken(): AuthResult<String> {
        // Validates the stored token against the current-user endpoint and
        // returns it unchanged; a 401 clears the session.
        val token = secureKeyStorage.getAuthToken()
            ?: return AuthResult.Error("No auth token available")
        return try {
            val response = authApi.getCurrentUser()
            when {
                // The returned string is the same token that was stored; no new token is issued.
                response.isSuccessful && response.body() != null -> AuthResult.Success(token)
                // Only a 401 clears the session; other failure codes leave it in place.
                response.code() == 401 -> {
                    clearSession()
                    AuthResult.Error("Token expired, please login again", 401)
                }
                else -> AuthResult.Error(
                    message = "Failed to validate token",
                    code = response.code()
                )
            }
        } catch (e: Exception) {
            AuthResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * Logs in again with the stored hashes, so no password is needed; if that fails it falls back
     * to checking whether the current token still works.
     */
    override suspend fun reauthenticate(): AuthResult<Unit> {
        val id = secureKeyStorage.getReauthNicknameHash()
        val pw = secureKeyStorage.getReauthPasswordHash()
        // Both stored hashes must be non-empty, otherwise the login attempt is skipped.
        if (!id.isNullOrEmpty() && !pw.isNullOrEmpty()) {
            try {
                val response = authApi.login(LoginRequestDto(nicknameHash = id, passwordHash = pw))
                if (response.isSuccessful && response.body() != null) {
                    // Only the token is replaced; the user, keys and re-auth hashes stay as they
                    // were.
                    secureKeyStorage.saveAuthToken(response.body()!!.token)
                    return AuthResult.Success(Unit)
                }
            } catch (e: Exception) {
                // Fall back to checking whether the current token still works
            }
        }
        // The message says whether credentials were missing or the login attempt failed.
        val message = if (id.isNullOrEmpty() || pw.isNullOrEmpty()) {
            "No stored credential"
        } else {
            "Re-authentication failed"
        }
        // Without a token the fallback fails at once; with one, a successful profile fetch counts
        // as success, so a valid token with no stored hashes still returns Success.
        return if (secureKeyStorage.getAuthToken() == null) {
            AuthResult.Error(message)
        } else {
            val userResult = getCurrentUser()
            if (userResult is AuthResult.Success) AuthResult.Success(Unit) else AuthResult.Error(message)
        }
    }

    /**
     * When the cached hash is missing, the stored nickname is hashed with the same trim and
     * lowercase as login, so " Bob " and "bob" resolve to one id.
     */
    override suspend fun reauthenticateWithPassword(password: String): AuthResult<Unit> {
        // Resolve the stored identity to a usable hash. We lean on the
        // cached reauthNicknameHash when present, otherwise derive one
        // from the stored plaintext nickname.
        val resolvedId = secureKeyStorage.getReauthNicknameHash()
            ?: secureKeyStorage.getNickname()
                ?.takeIf { it.isNotBlank() }
                ?.let { HashUtils.sha256Hex(it.trim().lowercase()) }
            ?: return AuthResult.Error("No stored account")
        return try {
            // Step 1: fetch the per-user salt
            val saltResp = authApi.getSalt(GetSaltRequestDto(identityHash = resolvedId))
            // Any salt failure is reported as "Account not found", whatever the cause.
            if (!saltResp.isSuccessful || saltResp.body() == null) {
                return AuthResult.Error(
                    message = "Account not found",
                    code = saltResp.code(),
                )
            }
            val saltHex = saltResp.body()!!.salt
            val isV2Salt = saltHex.startsWith("v2.")
            // Same marker rule as login: "v2." selects 600,000 iterations, anything else 100,000.
            val iterations = if (isV2Salt) 600_000 else 100_000
            val saltBytes = hexToBytes(
                if (isV2Salt) saltHex.removePrefix("v2.") else saltHex
            )
            val pwHash = HashUtils.pbkdf2(password, saltBytes, iterations).toHex()
            // Step 2: login
            val login = authApi.login(LoginRequestDto(nicknameHash = resolvedId, passwordHash = pwHash))
            if (login.isSuccessful && login.body() != null) {
                secureKeyStorage.saveAuthToken(login.body()!!.token)
                // Persist the derived hashes for later silent re-authentication.
                secureKeyStorage.saveReauthCredential(resolvedId, pwHash)
                AuthResult.Success(Unit)
            } else {
                // Any unsuccessful login is reported as "Wrong password" along with its HTTP code.
                AuthResult.Error("Wrong password", login.code())
            }
        } catch (e: Exception) {
            AuthResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * The local nickname wins over the server username. In anonymous mode each profile field
     * prefers its locally stored value and falls back to the server's; otherwise only server
     * values are used. For example, anonymous with no local first name still shows the server
     * firstName.
     */
    override suspend fun getCurrentUser(): AuthResult<CurrentUser> {
        return try {
            val response = authApi.getCurrentUser()
            if (response.isSuccessful && response.body() != null) {
                val userDto = response.body()!!
                val localNickname = secureKeyStorage.getNickname()
                val anonymousMode = secureKeyStorage.isAnonymousMode()

                val currentUser = CurrentUser(
                    id = userDto.id,
                    nickname = localNickname ?: userDto.username,
                    email = userDto.email ?: "",
                    firstName = (if (anonymousMode) secureKeyStorage.getLocalFirstName() else null)
                        ?: userDto.firstName,
                    lastName = (if (anonymousMode) secureKeyStorage.getLocalLastName() else null)
                        ?: userDto.lastName,
                    avatar = (if (anonymousMode) secureKeyStorage.getLocalAvatar() else null)
                        ?: userDto.avatar,
                    bio = (if (anonymousMode) secureKeyStorage.getLocalBio() else null)
                        ?: userDto.bio,
                    publicKey = userDto.publicKey,
                    x25519PublicKey = userDto.x25519PublicKey,
                    fingerprint = secureKeyStorage.getFingerprint() ?: "",
                    // Prefer the server value; fall back to the locally cached one.
                    quantAddress = userDto.quantAddress ?: secureKeyStorage.getQuantAddress()
                )
                // Cache the server value locally.
                userDto.quantAddress?.let { secureKeyStorage.saveQuantAddress(it) }
                // Replaces the key-less placeholder set by init or restoreSession.
                _currentUser.value = currentUser
                AuthResult.Success(currentUser)
            } else {
                // On failure the in-memory user is left unchanged.
                AuthResult.Error("Failed to get current user", response.code())
            }
        } catch (e: Exception) {
            AuthResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * Returns true once a token and user id are stored, without checking the token with the
     * server; the user shown until the refresh finishes has empty key fields.
     */
    override fun restoreSession(): Boolean {
        val token = secureKeyStorage.getAuthToken()
        val userId = secureKeyStorage.getUserId()
        if (token == null || userId == null) return false

        _currentUser.value = CurrentUser(
            id = userId,
            nickname = secureKeyStorage.getNickname() ?: "",
            email = "",
            publicKey = "",
            x25519PublicKey = "",
            fingerprint = secureKeyStorage.getFingerprint() ?: "",
            quantAddress = secureKeyStorage.getQuantAddress()
        )

        // Runs after this method has returned; results are discarded, and getCurrentUser updates
        // the flow if it succeeds.
        refreshScope.launch {
            runCatching { getCurrentUser() }
            runCatching { republishPublicKeys() }
        }
        return true
    }

    companion object {
        private const val TAG = "AuthRepository"
    }
}
