/*
 * Authorization outcome with a required user profile and cookie, and a token that may be null.
 */
package by.melvono.core.data.auth

import by.melvono.core.data.authweb.UserProfile

class AuthorizationResult(
    val profile: UserProfile,
    val token: String?,
    val cookie: String
)
