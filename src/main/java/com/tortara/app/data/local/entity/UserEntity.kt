package com.tortara.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import com.tortara.app.domain.model.User
import kotlinx.datetime.Instant
import kotlinx.datetime.toDeprecatedInstant

/**
 * Opt-in is needed because the timestamp defaults read kotlin.time's Clock and convert it with
 * toDeprecatedInstant into the kotlinx.datetime Instant the columns hold. A default is evaluated
 * on each construction that omits the argument.
 */
@OptIn(ExperimentalTime::class)
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val username: String,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val publicKey: String,
    val x25519PublicKey: String,
    val quantAddress: String? = null,
    val isOnline: Boolean = false,
    val lastSeen: Instant? = null,
    val createdAt: Instant = Clock.System.now().toDeprecatedInstant(),
    val updatedAt: Instant = Clock.System.now().toDeprecatedInstant()
) {
    /**
     * Copies every column except updatedAt, so that value is dropped when a row becomes a User.
     */
    fun toDomain() = User(
        id = id,
        username = username,
        email = email,
        firstName = firstName,
        lastName = lastName,
        nickname = nickname,
        avatar = avatar,
        bio = bio,
        publicKey = publicKey,
        x25519PublicKey = x25519PublicKey,
        quantAddress = quantAddress,
        isOnline = isOnline,
        lastSeen = lastSeen,
        createdAt = createdAt
    )

    companion object {
        // Leaves updatedAt to its default, so each call stamps the row with the time of the call,
        // while createdAt comes from the User and is kept.
        fun fromDomain(user: User) = UserEntity(
            id = user.id,
            username = user.username,
            email = user.email,
            firstName = user.firstName,
            lastName = user.lastName,
            nickname = user.nickname,
            avatar = user.avatar,
            bio = user.bio,
            publicKey = user.publicKey,
            x25519PublicKey = user.x25519PublicKey,
            quantAddress = user.quantAddress,
            isOnline = user.isOnline,
            lastSeen = user.lastSeen,
            createdAt = user.createdAt
        )
    }
}
