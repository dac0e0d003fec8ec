package com.tortara.app.data.repository

import app.network.NetworkJson
import app.media.Base64Codec
import com.tortara.app.crypto.Dilithium3
import com.tortara.app.crypto.RustCore
import com.tortara.app.crypto.SecureKeyStoreCommon
import com.tortara.app.data.local.dao.UserDao
import com.tortara.app.data.local.entity.UserEntity
import com.tortara.app.data.remote.api.AnonDirectoryApi
import com.tortara.app.data.remote.api.UserApi
import com.tortara.app.data.remote.dto.ReportUserBody
import com.tortara.app.data.remote.dto.UpdateProfileRequestDto
import com.tortara.app.data.remote.dto.UserDto
import com.tortara.app.domain.model.BlockedUser
import com.tortara.app.domain.model.UpdateProfileRequest
import com.tortara.app.domain.model.User
import com.tortara.app.domain.model.UserKeys
import com.tortara.app.domain.repository.UserRepository
import app.federation.DomainLookup
import app.federation.FederatedAddress
import app.federation.LookupAddressAction
import app.federation.PrefsHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * User directory, profile and block-list operations, backed by the network
 * and a local Room cache.
 */
class UserRepositoryImpl(
    private val userApi: UserApi,
    private val anonDirectory: AnonDirectoryApi,
    private val userDao: UserDao,
    private val secureKeyStorage: SecureKeyStoreCommon,
    private val federation: DomainLookup,
    private val peerHomeRegistry: PrefsHolder,
    private val avatarReader: AvatarReader,
) : UserRepository {

    override fun getUsers(): Flow<List<User>> {
        // Filter the local user out so they never see themselves in the people list.
        val myId = secureKeyStorage.getUserId()
        return userDao.getAllUsers().map { list -> list.filter { it.id != myId }.map { it.toDomain() } }
    }

    /** Search by quant address (exact) or by free text. */
    override suspend fun searchUsers(query: String): Result<List<User>> {
        // Trim, drop leading non-alphanumerics and keep only the first run of letters and digits.
        val q = query.trim().dropWhile { !it.isLetterOrDigit() }.takeWhile { it.isLetterOrDigit() }
        return try {
            // An exact lookup needs the "quant" prefix and a length of 8 to 80. Anything else
            // falls through to free-text search.
            val users = if (q.startsWith("quant") && q.length in 8..80) {
                val resp = anonDirectory.getUserByAddress(q)
                if (resp.isSuccessful && resp.body() != null) {
                    val u = resp.body()!!.toUserDto().toDomain()
                    // Each hit stores its nickname, or its username when there is no nickname, as
                    // the display name for later use.
                    secureKeyStorage.saveUserDisplayName(u.id, u.nickname ?: u.username)
                    listOf(u)
                } else emptyList()
            } else if (query.trim().length >= 3) {
                // Free-text search sends the whole trimmed query, not the normalised form, and
                // needs at least 3 characters.
                val resp = anonDirectory.search(query.trim())
                if (resp.isSuccessful && resp.body() != null) {
                    val found = resp.body()!!.map { dto -> dto.toUserDto().toDomain() }
                    found.forEach { u ->
                        secureKeyStorage.saveUserDisplayName(u.id, u.nickname ?: u.username)
                    }
                    found
                } else emptyList()
            } else emptyList()
            Result.success(users)
        } catch (e: Exception) {
            // Any exception, network or parsing, becomes an empty result instead of a failure.
            Result.success(emptyList()) // Search failure is non-fatal.
        }
    }

    override suspend fun getUserByQuantAddress(address: String): Result<User> {
        return try {
            val response = anonDirectory.getUserByAddress(address.trim())
            if (response.isSuccessful && response.body() != null) {
                val user = response.body()!!.toUserDto().toDomain()
                userDao.insertUser(UserEntity.fromDomain(user))
                Result.success(user)
            } else {
                Result.failure(Exception("User not found"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getUserKeys(userId: String): Result<UserKeys> {
        return try {
            val response = anonDirectory.getUser(userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.toUserKeysDto().toDomain())
            } else {
                Result.failure(Exception("Failed to fetch user keys"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** True when a name is missing, blank or an `anon_` placeholder. */
    private fun isAnonName(name: String?): Boolean =
        name.isNullOrBlank() || name.startsWith("anon_")

    /**
     * Fetches a user from the directory and merges it with the cached record,
     * keeping the cached names and avatar where the fresh copy lacks them.
     * Falls back to the cache when the request fails.
     */
    override suspend fun getUserById(userId: String): Result<User> {
        return try {
            val response = anonDirectory.getUser(userId)
            if (response.isSuccessful && response.body() != null) {
                val fetched = response.body()!!.toUserDto().toDomain()
                val cached = userDao.getUserById(userId)?.toDomain()

                // 1) Real name: fall back to the cached one when missing.
                val firstName = fetched.firstName ?: cached?.firstName
                val lastName = fetched.lastName ?: cached?.lastName

                // 2) Nickname: if the fresh one is a placeholder, prefer a real
                //    cached one.
                val nickname = if (isAnonName(fetched.nickname) && cached != null) {
                    cached.nickname?.takeIf { !isAnonName(it) } ?: fetched.nickname
                } else {
                    fetched.nickname
                }

                val avatar = fetched.avatar ?: cached?.avatar

                val user = fetched.copy(
                    firstName = firstName,
                    lastName = lastName,
                    nickname = nickname,
                    avatar = avatar
                )
                // The merged record overwrites the cache, so later fetches that lack names or an
                // avatar still inherit them.
                userDao.insertUser(UserEntity.fromDomain(user))
                Result.success(user)
            } else {
                // No usable body: serve the cached copy.
                userDao.getUserById(userId)?.toDomain()?.let { Result.success(it) }
                    ?: Result.failure(Exception("User not found"))
            }
        } catch (e: Exception) {
            // Offline or request failed: serve the cached record if present.
            userDao.getUserById(userId)?.toDomain()?.let { Result.success(it) }
                ?: Result.failure(e)
        }
    }

    /**
     * Queries each user's presence from the directory and mirrors it into the
     * cache. Users without a presence body are left out of the map; any request
     * failure fails the whole call.
     */
    override suspend fun getOnlineStatuses(userIds: List<String>): Result<Map<String, Boolean>> {
        if (userIds.isEmpty()) return Result.success(emptyMap())
        return try {
            val out = mutableMapOf<String, Boolean>()
            for (userId in userIds) {
                val response = anonDirectory.presence(userId)
                // A response with no body, including a failed HTTP status, is skipped rather than
                // failing the call. Cache updates made before an exception are kept.
                val body = response.body() ?: continue
                out[userId] = body.online
                userDao.updateOnlineStatus(userId, body.online)
            }
            Result.success(out)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Cache-only read; null when the user is missing or the read fails. */
    override suspend fun getCachedUserById(userId: String): User? = try {
        userDao.getUserById(userId)?.toDomain()
    } catch (e: Throwable) {
        null
    }

    // --- Blocking is local; report and delete go to the server ---

    /** Reports a user to the server. */
    override suspend fun reportUser(userId: String, reason: String, detail: String?): Result<Unit> {
        return try {
            val response = userApi.reportUser(ReportUserBody(userId, reason, detail))
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("Failed to report user: ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Blocking is kept only in local secure storage and makes no network call.
    override suspend fun blockUser(userId: String): Result<Unit> = runCatching {
        secureKeyStorage.addBlockedLocal(userId)
    }

    override suspend fun unblockUser(userId: String): Result<Unit> = runCatching {
        secureKeyStorage.removeBlockedLocal(userId)
    }

    override suspend fun listBlockedUsers(): Result<List<BlockedUser>> = runCatching {
        secureKeyStorage.getBlockedLocal().map { userId ->
            val cached = runCatching { userDao.getUserById(userId)?.toDomain() }.getOrNull()
            BlockedUser(
                userId = userId,
                username = cached?.username ?: userId.take(8),
                nickname = cached?.nickname ?: cached?.username ?: userId.take(8),
                avatar = cached?.avatar
            )
        }
    }

    override suspend fun deleteAccount(): Result<Unit> {
        return try {
            val response = userApi.deleteAccount()
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("Failed to delete account: ${response.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getAvatarDataUrl(filePath: String): Result<String> {
        return try {
            val bytes = avatarReader.readBytes(filePath)
                ?: return Result.failure(Exception("Cannot open file"))
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, and it is checked before the type,
            // so an oversized file fails on size first.
            if (bytes.size > 5 * 1024 * 1024) return Result.failure(Exception("File size exceeds 5MB limit"))
            // An unknown type is assumed to be JPEG and so passes the allow-list.
            val mimeType = avatarReader.mimeType(filePath) ?: "image/jpeg"
            if (mimeType !in listOf("image/png", "image/jpeg", "image/jpg", "image/webp")) {
                return Result.failure(Exception("Only PNG, JPG, JPEG, WEBP formats are supported"))
            }
            val b64 = Base64Codec.encode(bytes)
            // The result looks like "data:image/png;base64,<payload>", which is sent as the
            // profile's avatar field.
            Result.success("data:$mimeType;base64,$b64")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun fetchUsers(): Result<List<User>> {
        // Returns the cached list; no network call.
        return try {
            val myId = secureKeyStorage.getUserId()
            // This matches getUsers: the local user is left out of the list.
            val users = userDao.getAllUsersList().filter { it.id != myId }.map { it.toDomain() }
            Result.success(users)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateProfile(request: UpdateProfileRequest): Result<User> {
        return try {
            val dto = UpdateProfileRequestDto(
                firstName = request.firstName,
                lastName = request.lastName,
                bio = request.bio,
                avatar = request.avatar
            )
            val response = userApi.updateProfile(dto)
            if (response.isSuccessful && response.body() != null) {
                // The server's returned user replaces the cached copy, not the request that was
                // sent.
                val user = response.body()!!.toDomain()
                userDao.insertUser(UserEntity.fromDomain(user))
                Result.success(user)
            } else {
                Result.failure(Exception("Failed to update profile"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateAvatar(filePath: String): Result<User> {
        return try {
            val avatarResult = getAvatarDataUrl(filePath)
            if (avatarResult.isFailure) {
                // An avatar error is returned as it is, and the profile update is not attempted.
                return Result.failure(avatarResult.exceptionOrNull() ?: Exception("Failed to process avatar"))
            }
            // Only the avatar is set here. The other fields take the request's defaults.
            updateProfile(UpdateProfileRequest(avatar = avatarResult.getOrThrow()))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun anonymizeProfile(): Result<User> {
        return try {
            val response = userApi.anonymizeProfile()
            if (response.isSuccessful && response.body() != null) {
                val user = response.body()!!.toDomain()
                userDao.insertUser(UserEntity.fromDomain(user))
                Result.success(user)
            } else {
                Result.failure(Exception("Failed to anonymize profile"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Resolve a user from a user-typed address. A federated `handle@domain` is
     * looked up on its home server and its key binding verified here; an address
     * without a domain, or with our own domain, resolves on this server.
     */
    override suspend fun resolveAddress(address: String?): Result<User> {
        val raw = address?.trim().orEmpty()
        val at = raw.indexOf('@')
        val fa = if (at <= 0 || at == raw.length - 1) {
            FederatedAddress(raw, null)
        } else {
            val dom = raw.substring(at + 1).trim().lowercase()
            // A domain without a dot is not split off, so "alice@host" stays one local handle,
            // "@host" included.
            if (!dom.contains('.')) FederatedAddress(raw, null)
            else FederatedAddress(raw.substring(0, at), dom)
        }
        val handle = fa.handle.trim()
        val domain = fa.homeDomain
        // Local resolution: no domain, or it is our own home server.
        if (domain.isNullOrBlank() || domain.equals(federation.homeServerLabel, ignoreCase = true)) {
            return getUserByQuantAddress(handle)
        }

        // Federated resolution: look up on the remote server, key-verify on receipt.
        val remoteServer = federation.resolveDomain(domain)
            ?: return getUserByQuantAddress(handle) // Fallback: treat as local.
        val profileJson = withContext(Dispatchers.IO) {
            LookupAddressAction(remoteServer, handle, federation.federationClient).invoke()
        } ?: return Result.failure(Exception("Federated lookup failed for $domain"))

        val dto = try {
            NetworkJson.instance.decodeFromString(UserDto.serializer(), profileJson)
        } catch (_: Throwable) {
            return Result.failure(Exception("Bad federated profile"))
        }

        // Verify: Dilithium quant-address self-binding, so a rogue remote server
        // can't substitute keys under the right address.
        val edPub = dto.publicKey
        val kyberPub = dto.x25519PublicKey
        val kemPub = dto.kyberPublicKey.orEmpty()
        val dlPub = dto.dilithiumPublicKey
        val binding = dto.keyBindingSig
        // Without a Dilithium public key the profile is rejected outright, since neither the
        // address derivation nor the signature check can run.
        val verified = if (dlPub.isNullOrBlank()) {
            false
        } else {
            // The handle counts only if it equals the quant address derived from the Ed25519 and
            // Dilithium keys. A failed derivation gives null, which never matches.
            val derived = runCatching { RustCore.quantAddress(edPub.trim(), dlPub.trim()) }.getOrNull()
            // The signed message joins a fixed label and the three encryption and identity keys
            // with newlines, and a missing Kyber key signs as an empty line. Any exception during
            // verification counts as failure.
            derived == handle && !binding.isNullOrBlank() && runCatching {
                Dilithium3.verify(
                    "typex-keybind-v1\n${edPub}\n${kyberPub}\n${kemPub}".encodeToByteArray(),
                    Base64Codec.decode(binding), Base64Codec.decode(dlPub)
                )
            }.getOrDefault(false)
        }
        if (!verified) return Result.failure(Exception("Federated key verification failed (possible key substitution)"))

        // The cache write and home-server record happen only after verification passes, so an
        // unverified profile is never stored.
        val user = dto.toDomain()
        userDao.insertUser(UserEntity.fromDomain(user))
        // Remember this peer's home server.
        if (user.id.isNotBlank() && domain.isNotBlank()) {
            // The domain is stored lowercased under the user id. A blank id is skipped so that no
            // entry goes under an empty key.
            peerHomeRegistry.store.putString(user.id, domain.trim().lowercase())
        }
        return Result.success(user)
    }
}
