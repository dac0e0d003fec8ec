/*
 * Pairs the session token returned by login with the signed-in user.
 */
package com.tortara.app.domain.model

data class LoginResponse(val token: String, val user: User)
