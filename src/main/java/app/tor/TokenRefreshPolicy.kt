package app.tor

import kotlinx.coroutines.flow.MutableStateFlow

/** Session state shared by the token refresh and the lock screen: true once the server refused a refresh. */
class TokenRefreshPolicy {
    val sessionExpired = MutableStateFlow(false)
}
