/*
 * Defines every navigation destination of the app as a closed set of types under one sealed
 * interface, each marked serializable so kotlinx.serialization can encode it. Destinations that
 * need no input are singleton data objects, and destinations that need identifiers or flags are
 * data classes carrying those values as properties.
 */
package com.tortara.app.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Because the interface is sealed, a when over NavRoutes can be exhaustive and must be updated
 * whenever a destination is added here.
 */
sealed interface NavRoutes {

    // ── Auth Flow ──

    @Serializable
    data object Login : NavRoutes

    @Serializable
    data object Register : NavRoutes

    // ── Main App ──

    @Serializable
    data object Main : NavRoutes

    @Serializable
    data object Home : NavRoutes

    @Serializable
    data object VideoChats : NavRoutes

    @Serializable
    data class Chat(
        val chatId: String,
        val userId: String
    ) : NavRoutes

    /**
     * Only callers that pass autoAnswer explicitly get true; omitting it yields false.
     */
    @Serializable
    data class Call(
        val callId: String,
        val userId: String,
        val isVideo: Boolean,
        val isIncoming: Boolean,
        val autoAnswer: Boolean = false
    ) : NavRoutes

    @Serializable
    data object Profile : NavRoutes

    @Serializable
    data object EditProfile : NavRoutes

    @Serializable
    data object Settings : NavRoutes

    @Serializable
    data object ChatList : NavRoutes

    @Serializable
    data object NewChat : NavRoutes

    @Serializable
    data class VerifyIdentity(val userId: String) : NavRoutes

    @Serializable
    data class UserProfile(val userId: String) : NavRoutes

    @Serializable
    data object Contacts : NavRoutes

    @Serializable
    data object UserList : NavRoutes

    @Serializable
    data object Calls : NavRoutes

    // ── Group Chat ──

    @Serializable
    data object CreateGroup : NavRoutes

    /**
     * Data class equality means two GroupChat routes with the same gid compare equal.
     */
    @Serializable
    data class GroupChat(
        val gid: String
    ) : NavRoutes

    @Serializable
    data class GroupSettings(
        val gid: String
    ) : NavRoutes

    /**
     * Unlike Call, this destination carries no identifiers.
     */
    @Serializable
    data object ConferenceCall : NavRoutes

    @Serializable
    data object BlockedUsers : NavRoutes

    // ── Biometric ──

    @Serializable
    data object BiometricSetup : NavRoutes

    @Serializable
    data object BiometricUnlock : NavRoutes

    // ── Other ──

    @Serializable
    data object Eula : NavRoutes
}
