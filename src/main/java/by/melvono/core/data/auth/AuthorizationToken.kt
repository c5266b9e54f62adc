/*
 * Wraps a single authorization token string, which may be null.
 */
package by.melvono.core.data.auth

class AuthorizationToken(val token: String?)
