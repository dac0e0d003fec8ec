/*
 * Pairs the session token returned by registration with the registered user.
 */
package com.tortara.app.domain.model

data class RegisterResponse(val token: String, val user: User)
