/*
 * User details attached to a like: nullable login, names and email, and required social and
 * socialType strings.
 */
package by.melvono.core.data.comments

class LikeData(
    val login: String?,
    val firstName: String?,
    val secondName: String?,
    val social: String,
    val socialType: String,
    val userEmail: String?
)
