/*
 * Comment response holding a nullable status and message, an integer code and optional ErrorData.
 */
package by.melvono.core.data.comments

class CommentResult(
    val status: String?,
    val message: String?,
    val code: Int,
    val data: ErrorData?
)
